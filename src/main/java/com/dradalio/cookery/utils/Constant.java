/*
 * Holds fixed values and mutable static flags that screens read and write directly. Their values
 * last only as long as the process.
 */
package com.dradalio.cookery.utils;

/**
 * App-wide constants and the few flags that screens share.
 */
public class Constant {
    public static String BroadCastNotification = "com.dradalio.cookery.NOTIFICATION";
    public static int DetailAndComment = 1001;
    public static boolean isRefresh = false;
    public static boolean isGoFragFeatures = false;
    public static int fragmentNumber = 1;
    /**
     * When false, App drops incoming chat pushes instead of rebroadcasting them.
     */
    public static boolean SHOW_NOTIFICATION = true;
    public static int maxLeftCount = 3;
    public static String youtube_apk_key = "cookery-youtube-player-key";
}
