// Stand-in for the video player library: no player service is on this device; it plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A black area; initialize() succeeds (on the main Looper) when the key is non-empty, else fails with DEVELOPER_KEY_INVALID. */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private PlaceholderYouTubePlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    player = new PlaceholderYouTubePlayer();
                    // wasRestored is always false here, where the library passes true when the
                    // player is restored from saved state.
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                }
            }
        });
    }

    /** The player given to the listener, or null before a successful initialize(). */
    public PlaceholderYouTubePlayer getPlayer() {
        return player;
    }
}
