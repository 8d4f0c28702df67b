/*
 * Starts the app the way the system launcher would. It resolves the launcher activity through the
 * package manager and launches it with that intent. It then advances the main looper three seconds
 * so that the splash screen's delayed hand-over runs. Finally it follows the activity started next
 * and prints the texts of the screen reached and of any dialog still open. It asserts nothing and
 * only reports.
 */
package com.dradalio.cookery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (README): launches the manifest's launcher intent as Android would, lets the splash
 * hand-over run and prints the texts of the screen and dialog it reaches.
 */
public class Launch extends AppTestCase {
    @Test
    public void start() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity splash = launch(type, launcher);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity reached = follow(splash);
        ShadowLooper.idleMainLooper();
        System.out.println("Screen " + reached.getClass().getSimpleName() + ": " + texts(reached.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
    }
}
