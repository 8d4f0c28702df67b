// Stand-in for the video player library: no player service is on this device; it plays nothing.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, DEVELOPER_KEY_INVALID
}
