// Stand-in for the audience network ads SDK: no ad network is served here; loads report a loaded placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Banner: loadAd() shows a grey placeholder with the text "Ad" and then calls onAdLoaded on the main Looper. */
public class AdView extends FrameLayout implements Ad {
    /** Banners shown so far in this process (tests may reset it). */
    public static int shownCount;

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean shown, destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    @Override
    public void loadAd() {
        if (destroyed)
            return;
        if (!shown) {
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setTextColor(Color.DKGRAY);
            label.setGravity(Gravity.CENTER);
            float density = getResources().getDisplayMetrics().density;
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.getHeight() * density)));
            setBackgroundColor(Color.LTGRAY);
            shown = true;
            shownCount++;
        }
        setVisibility(VISIBLE);
        // Every load ends in onAdLoaded; onError and onLoggingImpression, which the SDK calls on a
        // failed load and on an impression, are never called here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null)
                    listener.onAdLoaded(AdView.this);
            }
        });
    }

    /** True once a placeholder ad has been put in this view. */
    public boolean isAdShown() {
        return shown;
    }

    @Override
    public void destroy() {
        // Only sets a flag here; the placeholder stays in the view.
        destroyed = true;
    }
}
