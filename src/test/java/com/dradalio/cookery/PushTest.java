/*
 * Checks what each kind of push notification does to the app, by handing notification data to
 * OneSignal.receive or OneSignal.open and then looking at the dialogs, screens and broadcasts that
 * result. Each test first brings up a screen, such as a recipe list, the ingredient screen or the
 * main category screen, because the outcome depends on what is showing. The push helper builds the
 * data object from a type plus one optional field, delivers it, and drains the main looper so that
 * posted UI work has run before the assertions. flags() runs before every test: it turns
 * notifications on and stores language "1" with setLanguage marked true.
 */
package com.dradalio.cookery;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dradalio.cookery.activity.AddIngredientActivity;
import com.dradalio.cookery.activity.CookingListActivity;
import com.dradalio.cookery.activity.DetailActivity;
import com.dradalio.cookery.activity.FirstSplashActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.NotificationImagesActivity;
import com.dradalio.cookery.activity.SplashActivity;
import com.dradalio.cookery.model.CookVideoCategory;
import com.dradalio.cookery.utils.Constant;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push alerts: what a received or opened notification does to the app. */
public class PushTest extends AppTestCase {

    @Before
    public void flags() {
        // Constant.SHOW_NOTIFICATION is a static field and outlives a single test, so it is set
        // again before each one.
        Constant.SHOW_NOTIFICATION = true;
        // commit() writes synchronously, so the values are stored before the first screen is
        // launched.
        prefs().edit().putBoolean("setLanguage", true).putString("language", "1").commit();
    }

    /**
     * The key and value go into the data as one extra field. With a null key the data holds only
     * the type, as for alert_message and chat. For example, push("alert_post", …, "post_id", "2")
     * delivers {"type":"alert_post","post_id":"2"}.
     */
    private static void push(String type, String title, String body, String key, String value) throws Exception {
        JSONObject data = new JSONObject().put("type", type);
        if (key != null)
            data.put(key, value);
        OneSignal.receive(data, title, body);
        // Runs the tasks that the receive call posted to the main thread, so a dialog or broadcast
        // has already happened when the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Puts CookingListActivity in front for category "5", "Quick Meals", at position 1, so a push
     * arrives while a recipe list is showing.
     */
    private static Activity recipeList() throws Exception {
        Intent intent = new Intent().putExtra("cookVideoCategory",
                new CookVideoCategory(new JSONObject().put("cat_id", "5").put("cat_name", "Quick Meals"))).putExtra("position", 1);
        return launch(CookingListActivity.class, intent);
    }

    /**
     * Asserts that the latest dialog is showing and returns every text in its window in view
     * order: title, message, then the button labels.
     */
    private static List<String> dialogTexts() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void alertPostOnARecipeListShowsTheDialogAndViewOpensTheRecipe() throws Exception {
        Activity list = recipeList();
        push("alert_post", "New recipe", "Try this scramble", "post_id", "2");
        assertEquals(List.of("New recipe", "Try this scramble", "Close", "View"), dialogTexts());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click handler's startActivity run before the started intent is inspected.
        ShadowLooper.idleMainLooper();
        // peek leaves the intent in the queue, so follow(list) can still use it on the next lines.
        Intent next = shadowOf(list).peekNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = follow(list);
        // The recipe title arrives from the server, so the test polls for it instead of asserting
        // at once.
        waitFor(() -> ((TextView) detail.findViewById(R.id.textDetailTitle)).getText().toString().equals("Tomato Egg Scramble"));
    }

    @Test
    public void alertImagesShowsTheImagesInTurnWithTheBodyAndCloses() throws Exception {
        Activity list = recipeList();
        // The image URLs point at the test server, whose base address comes from the
        // cookery.server system property.
        String base = System.getProperty("cookery.server") + "/images/";
        push("alert_images", "Gallery", "Our best cakes", "image_list",
                new JSONArray().put(base + "post1.png").put(base + "post2.png").toString());
        // An alert_images push opens NotificationImagesActivity straight away and shows no dialog
        // first.
        Activity images = follow(list);
        assertTrue(images instanceof NotificationImagesActivity);
        assertEquals("Our best cakes", ((TextView) images.findViewById(R.id.text_body)).getText().toString());
        ViewFlipper flipper = images.findViewById(R.id.flipper);
        assertEquals(2, flipper.getChildCount());
        assertEquals(0, flipper.getDisplayedChild());
        // The flipper starts on the first of the two images and moves to the second by itself, so
        // the test polls until child 1 is displayed.
        waitFor(() -> flipper.getDisplayedChild() == 1);

        images.findViewById(R.id.image_close).performClick();
        // isFinishing is true right after the click, which shows that the close button finishes
        // the screen.
        assertTrue(images.isFinishing());
    }

    @Test
    public void closingTheImagesWhileTheyLoadTakesTheLoadingDialogAlong() throws Exception {
        Intent intent = new Intent().putExtra("body", "Our best cakes").putExtra("title", "Gallery").putExtra("image_list",
                new JSONArray().put(System.getProperty("cookery.server") + "/images/post2.png?closing").toString());
        // Only create() is run, so the image is still loading and the loading dialog is the latest
        // dialog when it is captured.
        ActivityController<NotificationImagesActivity> images = Robolectric.buildActivity(NotificationImagesActivity.class, intent).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The screen is destroyed before the load ends, and the dialog must not outlive it.
        images.destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void alertMessageReachesAPermissionReceiverAndAnOpenedPushShowsOnTheSplashWhenNoScreenIsShown() throws Exception {
        // AddIngredientActivity registers its receiver with the C2D_MESSAGE permission.
        ActivityController<AddIngredientActivity> screen = Robolectric.buildActivity(AddIngredientActivity.class,
                new Intent().putStringArrayListExtra("selectedIngredients", new ArrayList<>())).setup();
        // With AddIngredientActivity resumed, an alert_message push shows a dialog with the single
        // button "Ok, Thanks".
        push("alert_message", "Hello", "Fresh recipes every day", null, null);
        assertEquals(List.of("Hello", "Fresh recipes every day", "Ok, Thanks"), dialogTexts());

        JSONObject data = new JSONObject().put("type", "alert_message");
        OneSignal.open(data, "Hello", "Fresh recipes every day");
        // While a screen is in front, opening the push starts nothing through the application.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Pausing and stopping the only screen leaves no screen shown, which is the case where
        // opening a push must start FirstSplashActivity.
        screen.pause().stop();
        OneSignal.open(data, "Hello", "Fresh recipes every day");
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(FirstSplashActivity.class.getName(), opened.getComponent().getClassName());
        // Clears the earlier dialog so that dialogTexts reads the one the splash shows.
        ShadowDialog.reset();
        Activity first = launch(FirstSplashActivity.class, opened);
        // Runs main-looper tasks due within the next three seconds, after which the first splash
        // has started SplashActivity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity splash = follow(first);
        assertTrue(splash instanceof SplashActivity);
        assertEquals(List.of("Hello", "Fresh recipes every day", "Ok, Thanks"), dialogTexts());
    }

    @Test
    public void chatPushesAreDroppedOnlyWhileFoodNChatIsShown() throws Exception {
        // Collects each broadcast as "type:body", in arrival order.
        final List<String> got = new ArrayList<>();
        // Registered on the application context, so it keeps receiving while the main screen
        // switches its content.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getStringExtra("type") + ":" + intent.getStringExtra("body"));
            }
        }, new IntentFilter(Constant.BroadCastNotification));
        MainCategoryActivity main = launch(MainCategoryActivity.class, null);
        ListView menu = main.findViewById(R.id.list_menu);
        // Picks menu item 12; while it is showing, the chat push below is not broadcast but the
        // alert_message is.
        menu.performItemClick(null, 12, 0);
        ShadowLooper.idleMainLooper();
        push("chat", "Food chat", "Ben: hi", null, null);
        push("alert_message", "News", "Hello", null, null);
        assertEquals(List.of("alert_message:Hello"), got);

        // After item 0 replaces it, a chat push is broadcast again and is appended after the
        // earlier alert.
        menu.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        push("chat", "Food chat", "Ben: again", null, null);
        assertEquals(List.of("alert_message:Hello", "chat:Ben: again"), got);
    }
}
