// Stand-in for the video player library: no player service is on this device; it plays nothing.
package com.google.android.youtube.player;

import android.app.Activity;

/** A plain Activity; its theme is the application theme (AppCompat), so support AlertDialogs can be shown from it. */
public class YouTubeBaseActivity extends Activity {
}
