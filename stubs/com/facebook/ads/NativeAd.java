// Stand-in for the audience network ads SDK: no ad network is served here; loads report a loaded placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/** Native ad: loadAd() reports a placeholder ad loaded on the main Looper; registerViewForInteraction() counts it as shown. */
public class NativeAd implements Ad {
    /** Native ads put on screen (registerViewForInteraction) so far in this process (tests may reset it). */
    public static int shownCount;

    public static class Image {
        private final String url;
        private final int width, height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Context context;
    private final String placementId;
    private AdListener listener;
    private boolean loaded, destroyed;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        // Always succeeds without any request, where the SDK can instead report a failure through
        // the listener's onError.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                loaded = true;
                if (listener != null)
                    listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return loaded ? "Placeholder ad" : null;
    }

    public String getAdBody() {
        return loaded ? "This is a placeholder ad." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn More" : null;
    }

    public Image getAdIcon() {
        // Fixed sizes and an empty URL here, where the SDK gives the ad's own image address and
        // size.
        return loaded ? new Image("", 48, 48) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image("", 640, 360) : null;
    }

    /** No download here: the view gets a plain grey square. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null)
            imageView.setImageDrawable(new ColorDrawable(Color.GRAY));
    }

    public void registerViewForInteraction(View view) {
        if (!loaded || destroyed)
            return;
        registeredView = view;
        shownCount++;
        // The impression is logged at once on registering, where the SDK waits until the ad is
        // actually seen on screen.
        if (listener != null)
            listener.onLoggingImpression(this);
    }

    public View getRegisteredView() {
        return registeredView;
    }

    public void unregisterView() {
        registeredView = null;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        registeredView = null;
    }
}
