// Stand-in for the mobile ads SDK: no ad network is served here; loads report a loaded placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Native ad view: loadAd() shows a grey placeholder with the text "Ad". */
public class NativeExpressAdView extends FrameLayout {
    private final VideoController videoController = new VideoController();
    private VideoOptions videoOptions;
    private boolean shown, destroyed;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * A second load does nothing here, and no ad size or ad unit id is needed, where the SDK
     * requires both before loading.
     */
    public void loadAd(AdRequest request) {
        if (destroyed || shown)
            return;
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setPadding(16, 16, 16, 16);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.LTGRAY);
        setVisibility(VISIBLE);
        shown = true;
    }

    public boolean isAdShown() {
        return shown;
    }

    public void destroy() {
        destroyed = true;
    }
}
