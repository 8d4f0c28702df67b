// Stand-in for the video player library: no player service is on this device; it plays nothing.
package com.google.android.youtube.player;

/** The player handed out by YouTubePlayerView: it only records the video it was asked to load. */
public class PlaceholderYouTubePlayer implements YouTubePlayer {
    private String videoId;
    private PlayerStyle playerStyle = PlayerStyle.DEFAULT;

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        playerStyle = style;
    }

    public PlayerStyle getPlayerStyle() {
        return playerStyle;
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
    }

    /** The id last loaded, or null. */
    public String getVideoId() {
        return videoId;
    }

    /** Nothing to play here. */
    @Override
    public void play() {
    }
}
