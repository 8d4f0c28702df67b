// Stand-in for the video player library: no player service is on this device; it plays nothing.
package com.google.android.youtube.player;

/** The player handed out by YouTubePlayerView: it only records what it was asked to play. */
public class PlaceholderYouTubePlayer implements YouTubePlayer {
    /** Video id most recently loaded or cued by any player in this process (tests may reset it). */
    public static String lastVideoId;

    private String videoId;
    private PlayerStyle playerStyle = PlayerStyle.DEFAULT;
    private boolean playing;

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
        lastVideoId = videoId;
        playing = true;
    }

    @Override
    public void cueVideo(String videoId) {
        this.videoId = videoId;
        lastVideoId = videoId;
        playing = false;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public void play() {
        if (videoId != null)
            playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void release() {
        playing = false;
    }
}
