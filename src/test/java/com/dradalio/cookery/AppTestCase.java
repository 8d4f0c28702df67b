/*
 * Base for the app's Robolectric tests. Each test gets its own CookServer, a fixed ANDROID_ID and
 * the app theme. waitFor polls while idling the main looper, and holdTasks with runHeldTasks parks
 * AsyncTask work until the test chooses to run it on its own thread. launch, follow and answer
 * turn the intents an activity started into real activities, with answer also returning their
 * result. texts flattens what a view shows so tests can compare lists of strings.
 */
package com.dradalio.cookery;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.CookServer;

import static org.junit.Assert.assertTrue;

/** Runs each test against a fresh backend stand-in on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Set as the ANDROID_ID, so the server can be asked what this device did, as likedBy(DEVICE)
     * does.
     */
    protected static final String DEVICE = "device-1";
    protected CookServer server;
    /**
     * Runnables recorded by the overridden executor after holdTasks, in submission order.
     */
    private final List<Runnable> heldTasks = new ArrayList<>();

    @Before
    public void startServer() {
        // Port 0 lets the server take any free port; getPort then reports the one in use.
        server = new CookServer(0);
        server.start();
        // Publishes the server's address in the cookery.server system property before any activity
        // is launched.
        System.setProperty("cookery.server", "http://127.0.0.1:" + server.getPort());
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // Robolectric hands broadcast receivers the application's context, where a device hands the
        // registering activity: the support dialogs they show need the app's theme there.
        app().setTheme(R.style.AppTheme);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** Lets the main looper and the background tasks run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first delivers pending main-thread work, such as onPostExecute, before each
            // check.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            // Fails once ten seconds have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to run between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** From now on background tasks wait, as on a slow network, until runHeldTasks(). */
    protected void holdTasks() {
        // The executor only records each runnable, so no background task runs until runHeldTasks.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    /**
     * Runs the tasks held so far on this thread, so that a fault in one fails the test, and delivers their results;
     * tasks that those start are held in turn.
     */
    protected void runHeldTasks() {
        // Copying and clearing first means tasks started by these land in the fresh list and wait
        // for the next call, instead of changing the list being iterated.
        List<Runnable> now = new ArrayList<>(heldTasks);
        heldTasks.clear();
        now.forEach(Runnable::run);
        // Delivers the results these tasks posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start and resume and makes it visible.
        return controller.setup().get();
    }

    /** The activity that the given one started last, started for real. */
    protected static Activity follow(Activity from) {
        // Takes the most recently started intent off the shadow, so each call follows one
        // activity.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs for real what `from` started for a result last, lets the test act on it and hands its result back. */
    protected static Activity answer(Activity from, Consumer<Activity> act) {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(from).getNextStartedActivityForResult();
        assertTrue("nothing started for result", request != null);
        Activity started;
        try {
            started = launch(Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class), request.intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        act.accept(started);
        // Waits until the started activity calls finish, then hands its result code and data to
        // `from` as onActivityResult would.
        waitFor(started::isFinishing);
        Shadows.shadowOf(from).receiveResult(request.intent, Shadows.shadowOf(started).getResultCode(), Shadows.shadowOf(started).getResultIntent());
        return started;
    }

    /** Every text shown under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return out;
        // Empty texts are left out, so blank labels add no entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
