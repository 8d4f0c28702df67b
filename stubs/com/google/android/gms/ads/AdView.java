// Stand-in for the mobile ads SDK: no ad network is served here; loads report a loaded placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Banner: loadAd() shows a grey placeholder with the text "Ad" and then calls onAdLoaded on the main Looper. */
public class AdView extends FrameLayout {
    /** Banners shown so far in this process (tests may reset it). */
    public static int shownCount;

    private AdListener listener;
    private boolean shown, destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getAdListener() {
        return listener;
    }

    /**
     * Needs no ad size or ad unit id here, where the SDK throws IllegalStateException if either is
     * unset before loadAd.
     */
    public void loadAd(AdRequest request) {
        if (destroyed)
            return;
        if (!shown) {
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setTextColor(Color.DKGRAY);
            label.setGravity(Gravity.CENTER);
            label.setPadding(16, 16, 16, 16);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setBackgroundColor(Color.LTGRAY);
            shown = true;
            shownCount++;
        }
        setVisibility(VISIBLE);
        // Always reports a load and never calls onAdFailedToLoad, as the SDK can.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    /** True once a placeholder ad has been put in this view. */
    public boolean isAdShown() {
        return shown;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
