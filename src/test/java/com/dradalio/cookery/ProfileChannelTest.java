/*
 * Robolectric tests for profiles, logging out, and creating, editing, finding and subscribing to
 * channels. The main screen is built and switched by a one-based menu number; started activities
 * are popped from the shadow, checked by class and built with the same intent so their extras
 * reach them. Logins either write preferences directly or go through the sign-in screen, driven by
 * SignInActivity's static default name and email. Lists are measured and laid out at 1080 px wide
 * so their rows exist before they are read, and the server fixture's posts and channels are
 * checked after each action. setUp resets the static flags, the activity list and the local chat
 * service that tests share.
 */
package com.dradalio.cookery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.cookery.activity.AddRecipesActivity;
import com.dradalio.cookery.activity.ChannelDetailActivity;
import com.dradalio.cookery.activity.CreateChannelActivity;
import com.dradalio.cookery.activity.DetailActivity;
import com.dradalio.cookery.activity.FindChannelActivity;
import com.dradalio.cookery.activity.LoginActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.ProfileActivity;
import com.dradalio.cookery.chat.ChatHelper;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;
import com.quickblox.chat.LocalChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import signin.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, logging out, creating, finding and opening channels. */
public class ProfileChannelTest extends AppTestCase {

    /**
     * Runs before each test: the static isRefresh flag, the utilities activity list and the local
     * chat service are shared across tests, so each one is reset here.
     */
    @Before
    public void setUp() {
        prefs().edit().putString("language", "1").commit();
        Constant.isRefresh = false;
        // The profile test checks that a closed profile leaves this list, so entries from earlier
        // tests must not remain.
        utilities.activity_array.clear();
        LocalChatService.reset();
    }

    /** Anna (seed user "1") logged in; logging in itself is tested by the recipe-detail issue. */
    private static void annaLoggedIn() {
        // User "1" is made logged in by writing preferences directly; the name and email stored
        // here are the ones the own-profile screens display.
        prefs().edit().putBoolean("isLogin", true).putString("userId", "1").putString("name", "Chef Anna")
                .putString("email", "anna@example.com").commit();
    }

    /** The main screen switched by its left menu to the screen of the given fragmentNumber. */
    private static ActivityController<MainCategoryActivity> menu(int fragmentNumber) {
        ActivityController<MainCategoryActivity> main = Robolectric.buildActivity(MainCategoryActivity.class,
                new Intent(app(), MainCategoryActivity.class)).setup();
        pick(main.get(), fragmentNumber);
        return main;
    }

    private static void pick(MainCategoryActivity main, int fragmentNumber) {
        ListView list = main.findViewById(R.id.list_menu);
        // Menu numbers are one-based, so 1 is subtracted; for example menu(14) clicks list
        // position 13, with the id passed the same.
        list.performItemClick(null, fragmentNumber - 1, fragmentNumber - 1);
        // Runs the tasks posted to the main thread, so the fragment change from the click is
        // applied before the test reads views.
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Takes the next started intent off the queue; with none started, reading its component
        // throws, which fails the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** At the login screen, signs in as the given account of the sign-in service. */
    private static void signIn(Activity login, String name, String email) {
        // These static defaults are set before the sign-in screen is answered, so its button signs
        // in as this account.
        SignInActivity.defaultName = name;
        SignInActivity.defaultEmail = email;
        answer(login, account -> ((SignInActivity) account).signInButton.performClick());
        // The login screen finishing marks that the sign-in result came back to it.
        waitFor(login::isFinishing);
    }

    private static void loginAs(String name, String email) {
        signIn(launch(LoginActivity.class, new Intent(app(), LoginActivity.class)), name, email);
    }

    /** Whether joining the food chat fails (the chat service is logged out). */
    private static boolean chatJoinFails() {
        // A list is used because the callback is an inner class and can only add to an effectively
        // final local; the first entry is true for onError and false for onSuccess.
        List<Boolean> failed = new ArrayList<>();
        ChatHelper.getInstance().join(new QBChatDialog(LocalChatService.PUBLIC_DIALOG_ID, "Food chat", QBDialogType.PUBLIC_GROUP), new QBEntityCallback<Void>() {
            public void onSuccess(Void v, Bundle b) { failed.add(false); }
            public void onError(QBResponseException e) { failed.add(true); }
        });
        waitFor(() -> !failed.isEmpty());
        return failed.get(0);
    }

    /** Says yes to the login prompt and signs in as the given account. */
    private static void logIn(Activity from, String name, String email) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the login screen's start from the prompt be queued before it is answered.
        ShadowLooper.idleMainLooper();
        answer(from, login -> signIn(login, name, email));
    }

    /**
     * "Take Photo" in the image dialog, then the camera and the crop screen (203); waits for the compressed
     * photo (and for the loading dialog the activity shows while compressing).
     */
    private static void takePhoto(Activity from, ImageView image) {
        // The drawable is compared by reference, so any new image counts as changed, even one that
        // looks the same.
        Drawable before = image.getDrawable();
        image.performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 of the image dialog's list is "Take Photo", which starts the camera and then
        // the crop screen.
        options.performItemClick(null, 0, 0);
        answer(from, camera -> { });
        answer(from, crop -> { });
        // The activity shows a loading dialog while it compresses; the wait ends only when the
        // image has changed and that dialog is gone.
        waitFor(() -> image.getDrawable() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static List<String> shown(View v) {
        return shown(v, 1920);
    }

    /** Lays the view out on a screen of the given height and gives the texts shown. */
    private static List<String> shown(View v, int height) {
        // Both sizes are exact, so the layout does not depend on content; lists create rows only
        // for the visible height.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
        return texts(v);
    }

    private static View row(ViewGroup list, String text) {
        // Lays the list out first so that its visible rows exist; rows past the screen height are
        // not searched.
        shown(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        // The message lists every text shown, so a failure shows what rows were there instead.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean toast(String text) {
        // Only the latest toast is compared; with no toast yet, the result is false.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private JSONObject channel(String title) {
        // Linear search of the server's channels by exact title; the first match is returned, or
        // null if none matches.
        for (JSONObject c : server.channels())
            if (c.optString("channel_title").equals(title))
                return c;
        return null;
    }

    @Test
    public void profileShowsUserNameChannelsAndRecipes() {
        annaLoggedIn();
        // Menu 14 is the Profile screen; its recipe and channel lists fill asynchronously, so the
        // wait is for all six of user "1"'s recipes.
        MainCategoryActivity main = menu(14).get();
        RecyclerView recipes = main.findViewById(R.id.twoWayViewMyRecipes);
        waitFor(() -> recipes.getAdapter().getItemCount() == 6);
        List<String> texts = shown(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Profile", "Chef Anna", "Anna's Kitchen", "No subscribed channels yet",
                "Fluffy Pancakes", "Tomato Egg Scramble", "Garlic Tomato Pasta", "Chocolate Mug Cake", "Potato Curry", "Two-Minute Omelette")));

        RecyclerView channels = main.findViewById(R.id.twoWayViewMyChannels);
        // The first channel card opens that channel's screen with its id passed as the channel_id
        // extra.
        channels.getChildAt(0).findViewById(R.id.subLayBody1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("channel_id"));
    }

    @Test
    public void channelIsCreatedWithImageNameAndAboutShownEverywhereAndEdited() {
        annaLoggedIn();
        ActivityController<MainCategoryActivity> mainCtl = menu(10);
        MainCategoryActivity main = mainCtl.get();
        click(main, R.id.lay_create_channel);
        assertTrue(toast("Please Add Channel Image"));

        takePhoto(main, main.findViewById(R.id.image_channel));
        click(main, R.id.lay_create_channel);
        // With a photo but no name, the channel screen shows the same "Please Enter Recipe Name"
        // text that the recipe form uses.
        assertTrue(toast("Please Enter Recipe Name"));
        type(main, R.id.edit_channel_name, "Soup Club");
        click(main, R.id.lay_create_channel);
        assertTrue(toast("Please Enter About Channel"));
        // After three rejected attempts only the seeded channel exists on the server.
        assertEquals(1, server.channels().size());

        type(main, R.id.edit_about_channel, "Warm bowls for cold days");
        click(main, R.id.lay_create_channel);
        waitFor(() -> toast("Successfully Created A Channel"));
        JSONObject created = channel("Soup Club");
        assertEquals("1", created.optString("user_id"));
        assertEquals("Warm bowls for cold days", created.optString("channel_desc"));
        // up_1.jpg is the first upload of this test; the edit below produces up_2.jpg.
        assertTrue(created.optString("channel_img"), created.optString("channel_img").endsWith("/uploads/up_1.jpg"));
        // it shows in Profile, where the fragment switched to
        waitFor(() -> main.findViewById(R.id.twoWayViewMyChannels) != null
                && ((RecyclerView) main.findViewById(R.id.twoWayViewMyChannels)).getAdapter().getItemCount() == 2);
        RecyclerView mine = main.findViewById(R.id.twoWayViewMyChannels);
        assertEquals(List.of("Anna's Kitchen", "Soup Club"), shown(mine));

        // edit it from its channel screen: a new photo, title and about; the profile shows the change
        mine.getChildAt(1).findViewById(R.id.subLayBody1).performClick();
        ActivityController<ChannelDetailActivity> detailCtl = open(main, ChannelDetailActivity.class);
        ChannelDetailActivity detail = detailCtl.get();
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("Soup Club"));
        click(detail, R.id.lay_edit);
        CreateChannelActivity edit = open(detail, CreateChannelActivity.class).get();
        assertEquals("Warm bowls for cold days", ((EditText) edit.findViewById(R.id.edit_about_channel)).getText().toString());
        takePhoto(edit, edit.findViewById(R.id.image_channel));
        type(edit, R.id.edit_channel_name, "Soup Society");
        type(edit, R.id.edit_about_channel, "Soups all year");
        click(edit, R.id.lay_create_channel);
        waitFor(() -> toast("Successfully Updated The Channel"));
        assertTrue(edit.isFinishing());
        JSONObject updated = channel("Soup Society");
        // The channel id stays the same, so the edit changed the existing channel instead of
        // creating a second one.
        assertEquals(created.optString("channel_id"), updated.optString("channel_id"));
        assertEquals("Soups all year", updated.optString("channel_desc"));
        assertTrue(updated.optString("channel_img").endsWith("/uploads/up_2.jpg"));
        // Pausing and resuming the channel screen and then main makes both reload, which is how
        // they pick up the new title.
        detailCtl.pause().resume();
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("Soup Society"));
        detail.finish();
        mainCtl.pause().resume();
        waitFor(() -> shown(mine).contains("Soup Society"));

        // and it is in Find Channels, two a row
        pick(main, 9);
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(List.of("Anna's Kitchen", "Soup Society"), texts(row(list, "Soup Society")));
    }

    @Test
    public void aChannelStillGoesToTheServerWhenItsScreenIsLeftWhileSending() {
        annaLoggedIn();
        MainCategoryActivity main = menu(10).get();
        takePhoto(main, main.findViewById(R.id.image_channel));
        type(main, R.id.edit_channel_name, "Soup Club");
        type(main, R.id.edit_about_channel, "Warm bowls for cold days");
        // Holding tasks lets the test leave the screen between the photo upload and the channel
        // request.
        holdTasks();
        click(main, R.id.lay_create_channel);
        runHeldTasks(); // the photo is sent, then the channel
        // Menu 7 switches the screen while the channel request is still held.
        pick(main, 7);
        runHeldTasks();
        assertNotNull(channel("Soup Club"));
        // "How To Use" in the top bar confirms the create screen really had been left when the
        // channel was sent.
        assertEquals("How To Use", main.text_top_bar.getText().toString());
    }

    @Test
    public void findChannelsShowsThirtyAndLoadsTheRestAtTheEnd() throws Exception {
        // 34 channels plus the seeded one make 35 on the server, more than the first page of 30.
        for (int i = 1; i <= 34; i++)
            new PostData(app()).JSON_POST(new URL("http://api.example/cook/api/main/index"), new JSONObject()
                    .put("method", "create_channel").put("user_id", "1").put("channel_title", "Channel " + i)
                    .put("channel_desc", "About " + i).put("language", "1"));
        annaLoggedIn();
        MainCategoryActivity main = menu(9).get();
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30);
        // An 800 px height shows only the first few rows, so later rows appear only after
        // scrolling.
        shown(list, 800);
        assertEquals(List.of("Anna's Kitchen", "Channel 1"), texts(list.getChildAt(0)));
        // Selecting item 29, the last loaded one, and laying out again reaches the end of the
        // list, which loads the rest.
        list.setSelection(29);
        shown(list, 800);
        waitFor(() -> list.getAdapter().getCount() == 35);
        // With two per row, items 32 and 33 share a row and item 34 sits alone, since the total of
        // 35 is odd.
        assertEquals(List.of("Channel 32", "Channel 33"), texts(row(list, "Channel 32")));
        assertEquals(List.of("Channel 34"), texts(row(list, "Channel 34")));
    }

    @Test
    public void findChannelsAsksForLoginFirst() {
        MainCategoryActivity main = menu(9).get();
        ListView list = main.findViewById(R.id.listView);
        // When logged out, no adapter is set; the list fills only after the login from the prompt.
        assertEquals(null, list.getAdapter());
        logIn(main, "Chef Anna", "anna@example.com");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void channelScreenAddsRecipesAndAnotherUserSubscribes() {
        annaLoggedIn();
        MainCategoryActivity main = menu(14).get();
        RecyclerView channels = main.findViewById(R.id.twoWayViewMyChannels);
        waitFor(() -> channels.getAdapter().getItemCount() == 1);
        // Laid out so the card exists before getChildAt(0) reads it.
        shown(channels);
        channels.getChildAt(0).findViewById(R.id.subLayBody1).performClick();
        ActivityController<ChannelDetailActivity> detailCtl = open(main, ChannelDetailActivity.class);
        ChannelDetailActivity detail = detailCtl.get();
        ListView recipes = detail.findViewById(R.id.listView);
        waitFor(() -> recipes.getAdapter().getCount() == 2);
        assertTrue(shown(detail.getWindow().getDecorView()).containsAll(List.of("Anna's Kitchen", "Everyday recipes from Chef Anna.",
                "Fluffy Pancakes", "Tomato Egg Scramble", "Add Recipes", "Edit")));
        // The channel's owner sees Add Recipes and Edit, and the Subscribe button is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.lay_subscribe).getVisibility());

        click(detail, R.id.lay_add_recipes);
        AddRecipesActivity add = open(detail, AddRecipesActivity.class).get();
        ListView mine = add.findViewById(R.id.listView);
        waitFor(() -> mine.getAdapter().getCount() == 4); // the two already in the channel left out
        row(mine, "Potato Curry").performClick();
        // A second tap on the same row unselects it, so after two taps the selection is empty
        // again.
        row(mine, "Potato Curry").performClick();
        assertEquals(List.of(), add.selectedPostIds);
        row(mine, "Potato Curry").performClick();
        row(mine, "Garlic Tomato Pasta").performClick();
        click(add, R.id.lay_save);
        waitFor(add::isFinishing);
        // Saving moves recipes 5 and 3 into channel "1" on the server.
        assertEquals("1", server.post("5").optString("channel_id"));
        assertEquals("1", server.post("3").optString("channel_id"));
        detailCtl.pause().resume();
        waitFor(() -> recipes.getAdapter().getCount() == 4);
        assertTrue(shown(recipes).containsAll(List.of("Potato Curry", "Garlic Tomato Pasta")));

        // Ben, logged out, finds the channel; Subscribe asks him to log in first
        prefs().edit().clear().putString("language", "1").commit();
        FindChannelActivity find = launch(FindChannelActivity.class, new Intent(app(), FindChannelActivity.class));
        ListView all = find.findViewById(R.id.listView);
        waitFor(() -> all.getAdapter().getCount() == 1);
        row(all, "Anna's Kitchen").findViewById(R.id.subLayBody1).performClick();
        ChannelDetailActivity other = open(find, ChannelDetailActivity.class).get();
        waitFor(() -> texts(other.getWindow().getDecorView()).contains("Subscribe"));
        // When logged out, Subscribe brings up the login prompt, and the wait covers both the
        // return of the button and the login.
        click(other, R.id.lay_subscribe);
        logIn(other, "Ben Baker", "ben@example.com");
        waitFor(() -> other.findViewById(R.id.lay_subscribe).getVisibility() == View.VISIBLE && prefs().getBoolean("isLogin", false));
        click(other, R.id.lay_subscribe);
        TextView subscribe = other.findViewById(R.id.text_subscribe);
        waitFor(() -> subscribe.getText().toString().equals("Unsubscribe"));

        // A new main screen on Ben's profile shows the subscription from the server.
        ActivityController<MainCategoryActivity> bens = menu(14);
        RecyclerView subscribed = bens.get().findViewById(R.id.twoWayViewSubChannels);
        waitFor(() -> subscribed.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Anna's Kitchen"), shown(subscribed));

        click(other, R.id.lay_subscribe);
        waitFor(() -> subscribe.getText().toString().equals("Subscribe"));
        // The profile reloads on resume, so the subscription removed above disappears from it.
        bens.pause().resume();
        waitFor(() -> subscribed.getAdapter().getItemCount() == 0);
    }

    @Test
    public void profileOfARecipesAuthorForAnotherUser() {
        loginAs("Ben Baker", "ben@example.com");
        DetailActivity recipe = launch(DetailActivity.class, new Intent(app(), DetailActivity.class)
                .putExtra("post_id", "1").putExtra("type", "app_body"));
        waitFor(() -> recipe.findViewById(R.id.image_profile).getVisibility() == View.VISIBLE);
        recipe.findViewById(R.id.image_profile).performClick();
        ActivityController<ProfileActivity> profileCtl = open(recipe, ProfileActivity.class);
        ProfileActivity profile = profileCtl.get();
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("6 recipes"));
        List<String> texts = shown(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Chef Anna", "6 recipes", "1 channels", "Anna's Kitchen", "Fluffy Pancakes")));
        // For another user's profile there is no Logout and no email.
        assertFalse(texts.contains("Logout"));
        assertFalse(texts.contains("anna@example.com"));

        profile.onBackPressed();
        // The whole lifecycle runs through destroy, after which the profile must be gone from the
        // activity list.
        profileCtl.pause().stop().destroy();
        assertFalse("a closed profile is let go", utilities.activity_array.contains(profile));
    }

    @Test
    public void logoutFromOwnProfileClearsTheLoginAndShowsTheMainScreen() {
        // Anna logs in (the server ties the device to her) and is in the chat
        loginAs("Chef Anna", "anna@example.com");
        // The server records which user this device belongs to, and logout is expected to clear
        // it.
        assertEquals("1", server.userOnDevice(DEVICE));
        QBUser chatUser = LocalChatService.addUser("anna@example.com", "secret", "Anna");
        // The user is created in the local chat service and logged in with its password set on the
        // same object.
        chatUser.setPassword("secret");
        ChatHelper.getInstance().loginToChatService(chatUser, null);
        prefs().edit().putBoolean("isQBLogin", true).putBoolean("isPassQBSignIn", true)
                .putString("qbUserId", String.valueOf(chatUser.getId())).putString("qbNickName", "Anna").commit();
        // Joining the public dialog works while the user is logged in to the chat, which makes the
        // check after logout meaningful.
        assertFalse(chatJoinFails());

        DetailActivity recipe = launch(DetailActivity.class, new Intent(app(), DetailActivity.class)
                .putExtra("post_id", "2").putExtra("type", "app_body"));
        waitFor(() -> recipe.findViewById(R.id.image_profile).getVisibility() == View.VISIBLE);
        recipe.findViewById(R.id.image_profile).performClick();
        ProfileActivity profile = open(recipe, ProfileActivity.class).get();
        TextView logout = profile.findViewById(R.id.text_logout);
        // Logout shows only on the user's own profile, once it has loaded.
        waitFor(() -> logout.getVisibility() == View.VISIBLE);
        assertTrue(texts(profile.getWindow().getDecorView()).contains("anna@example.com"));

        logout.performClick();
        waitFor(profile::isFinishing);
        // Logging out finishes the profile and the recipe screen behind it and starts the main
        // screen.
        assertEquals(MainCategoryActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(recipe.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", true));
        assertFalse(prefs().getBoolean("isQBLogin", true));
        assertFalse(prefs().getBoolean("isPassQBSignIn", true));
        // The chat ids are overwritten with empty strings instead of being removed; the null
        // default would show a removal.
        assertEquals("", prefs().getString("qbUserId", null));
        assertEquals("", prefs().getString("qbNickName", null));
        assertEquals(null, server.userOnDevice(DEVICE));
        // After logout, joining the chat fails because the chat service session has ended.
        assertTrue(chatJoinFails());
    }
}
