/*
 * Drives the app's start under Robolectric: each test launches FirstSplashActivity or
 * SplashActivity, advances the main looper or taps views, then checks the stored preferences, the
 * next activity or service started, and what the inherited server object records for DEVICE.
 * Preferences, server and the launch, follow and waitFor helpers all come from AppTestCase. The
 * first test uses splashReached to get from the first splash to SplashActivity and visiblePanel to
 * see which of its five panels shows. Later tests launch activities directly and seed preferences
 * or the local database first.
 */
package com.dradalio.cookery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dradalio.cookery.activity.FirstSplashActivity;
import com.dradalio.cookery.activity.IntroActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.SplashActivity;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.service.LeftMenuCounterService;
import com.dradalio.cookery.utils.Constant;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash hand-over, language choice and intro, the left menu counter, push id and liked-recipe sync. */
public class StartTest extends AppTestCase {

    /**
     * Pins the hand-over time of the first splash between 2900 and 3000 ms of main-looper time:
     * nothing may be started at 2900 ms, and 100 ms later the activity must be finishing; follow
     * then returns the activity it started.
     */
    private Activity splashReached() {
        FirstSplashActivity first = launch(FirstSplashActivity.class, new Intent());
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(first).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(first.isFinishing());
        return follow(first);
    }

    /**
     * Returns the index, 0 to 4, of the one visible panel among lay_01 to lay_05, or -1 if none
     * shows; a second visible panel fails the assertion because shown is no longer -1.
     */
    private int visiblePanel(Activity splash) {
        int[] panels = {R.id.lay_01, R.id.lay_02, R.id.lay_03, R.id.lay_04, R.id.lay_05};
        int shown = -1;
        for (int i = 0; i < panels.length; i++)
            if (splash.findViewById(panels[i]).getVisibility() == View.VISIBLE) {
                assertEquals("one panel only", -1, shown);
                shown = i;
            }
        return shown;
    }

    @Test
    public void firstLaunchChoosesLanguageShowsIntroAndAnArrowOpensTheMainScreen() {
        Activity splash = splashReached();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(0, visiblePanel(splash));

        AlertDialog language = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(language.isShowing());
        // The positive button must store "1" under "language"; the Malayalam test expects "0" from
        // the negative button.
        language.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals("1", prefs().getString("language", ""));
        Activity intro = follow(splash);
        assertTrue(intro instanceof IntroActivity);
        assertEquals("ENJOY OUR NEW UPDATES!!", ((TextView) intro.findViewById(R.id.text_title)).getText().toString());
        intro.findViewById(R.id.lay_ok).performClick();
        assertTrue(intro.isFinishing());

        // The arrow on the first panel must start MainCategoryActivity.
        splash.findViewById(R.id.image_next_01).performClick();
        assertEquals(MainCategoryActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The next launch shows the next panel and asks no more.
        ShadowDialog.reset();
        // With the preferences left by the first launch, the shown panel moves from index 0 to 1
        // and no language dialog appears.
        Activity again = launch(SplashActivity.class, new Intent());
        assertEquals(1, visiblePanel(again));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void malayalamChoiceIsStoredAndShownByTheIntro() {
        Activity splash = launch(SplashActivity.class, new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", prefs().getString("language", ""));
        Activity intro = follow(splash);
        // Only checks that the English title is absent; the Malayalam text itself is not compared.
        assertFalse(((TextView) intro.findViewById(R.id.text_title)).getText().toString().startsWith("ENJOY"));
    }

    @Test
    public void leftMenuCounterServiceRunsUntilTheSplashIsLeftWithoutAnArrow() {
        launch(FirstSplashActivity.class, new Intent());
        // Launching the first splash must start LeftMenuCounterService and set leftShow to true.
        assertEquals(LeftMenuCounterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs().getBoolean("leftShow", false));

        // A splash left through the arrow must stop nothing when destroyed.
        ActivityController<SplashActivity> byArrow = Robolectric.buildActivity(SplashActivity.class).setup();
        byArrow.get().findViewById(R.id.image_next_01).performClick();
        byArrow.destroy();
        assertNull(shadowOf(app()).getNextStoppedService());

        // A splash destroyed without the arrow tap must stop the service.
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();
        assertEquals(LeftMenuCounterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // At the limit the service is not started again.
        prefs().edit().putInt("leftCount", Constant.maxLeftCount).commit();
        launch(FirstSplashActivity.class, new Intent());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void thePushIdTheServiceAssignsReachesTheServer() {
        launch(FirstSplashActivity.class, new Intent());
        // The id the OneSignal SDK reports must be stored under ONESIGNAL_USERID; its arrival on
        // the server is awaited with waitFor, not asserted at once.
        String id = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        assertEquals(id, prefs().getString("ONESIGNAL_USERID", ""));
        waitFor(() -> id.equals(server.pushIdOf(DEVICE)));
    }

    @Test
    public void aStoredPushIdIsSentAtLaunch() {
        // With an id already in preferences, the launch must send that stored value.
        prefs().edit().putString("ONESIGNAL_USERID", "stored-push-id").commit();
        launch(FirstSplashActivity.class, new Intent());
        waitFor(() -> "stored-push-id".equals(server.pushIdOf(DEVICE)));
    }

    @Test
    public void likedRecipesAreSyncedAtLaunchAndAnUnlikeIsSyncedToo() {
        MySQLiteHelper db = new MySQLiteHelper(app());
        // Two favourites, post ids 1 and 3, are stored locally before the first launch.
        db.insertFavData("1", "{\"post_id\":\"1\"}");
        db.insertFavData("3", "{\"post_id\":\"3\"}");
        launch(FirstSplashActivity.class, new Intent());
        waitFor(() -> server.likedBy(DEVICE).size() == 2);
        assertTrue(server.likedBy(DEVICE).containsAll(java.util.Arrays.asList("1", "3")));

        db.removeFavData("3");
        launch(FirstSplashActivity.class, new Intent());
        // After 3 is removed locally, the next launch must leave exactly {"1"} on the server, so
        // the sync also takes away unliked posts.
        waitFor(() -> server.likedBy(DEVICE).equals(Collections.singleton("1")));
    }
}
