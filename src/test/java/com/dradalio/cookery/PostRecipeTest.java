/*
 * Robolectric tests that drive recipe posting end to end. They open the Add Recipe form from the
 * main screen's left menu, fill it through dialogs and through screens started for a result, then
 * check the recipe the server fixture stored and the lists that show it. Editing goes through
 * PostRecipeActivity from My Recipes. Other tests cover the guide screen's visit counter and the
 * prompt shown when the user has no channels. Preferences are seeded before each test, and the
 * last main controller is kept in a field so a test can pause and resume it around a sign-in. The
 * helpers walk view trees depth-first, re-tap rows until their dialog lists an item, and hand each
 * started screen's result back to the activity that asked for it.
 */
package com.dradalio.cookery;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.cookery.activity.AddIngredientActivity;
import com.dradalio.cookery.activity.CreateChannelActivity;
import com.dradalio.cookery.activity.HowToAddRecipeActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.PostRecipeActivity;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.fragment.MyRecipesFragment;
import com.dradalio.cookery.fragment.PostRecipeFragment;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.flyco.tablayout.SegmentTabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import server.CookServer;
import signin.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting a recipe (Add Recipe), its ingredient and tag screens, the guide, My Recipes and editing a recipe. */
public class PostRecipeTest extends AppTestCase {
    /**
     * Zero-based positions in the left menu list; open() passes each one as both the position and
     * the id of the clicked item.
     */
    private static final int MY_RECIPES = 7, ADD_RECIPE = 10;
    /**
     * Set by every call to main(), so it always refers to the most recently built main screen; the
     * guide test pauses and resumes it around the sign-in chain.
     */
    private ActivityController<MainCategoryActivity> mainController;

    /**
     * Runs before each test so that static state and preferences left by an earlier test don't
     * leak into the next one.
     */
    @Before
    public void reset() {
        Constant.isRefresh = false;
        SignInActivity.defaultEmail = "cook.tester@example.com";
        // numberHowAddPost starts at 3, and the guide test shows no guide screen starts once the
        // count is 3, so the other tests open the form without a guide activity queued. commit()
        // writes synchronously, so the value is stored before any activity is built.
        prefs().edit().putString("language", "1").putInt("numberHowAddPost", 3).commit();
    }

    /**
     * Marks the user as logged in by writing preferences directly, skipping the login screens; the
     * activity built afterwards reads these values.
     */
    private void logIn(String userId) {
        prefs().edit().putBoolean("isLogin", true).putString("userId", userId).commit();
    }

    /** The main screen, once the home screen has stored the categories. */
    private MainCategoryActivity main() {
        // setup() takes the activity through create, start and resume, so its views and first
        // fragment exist before the test goes on.
        mainController = Robolectric.buildActivity(MainCategoryActivity.class, new Intent()).setup();
        MainCategoryActivity main = mainController.get();
        // A new helper is built on each poll, and the loop ends once the local database holds at
        // least one main category; the category dialogs read from that data.
        waitFor(() -> new MySQLiteHelper(app()).getMainCategory().size() > 0);
        return main;
    }

    private Fragment open(MainCategoryActivity main, int menuPosition) {
        ((ListView) main.findViewById(R.id.list_menu)).performItemClick(null, menuPosition, menuPosition);
        // The condition is always true, so this call only adds whatever settling waitFor does
        // before its first check; it gives the menu click a chance to swap the fragment before
        // content_frame is read.
        waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Throws if the id is absent or the view is not a TextView, so a test fails there instead of
     * reading a wrong view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps the row until its dialog lists the item, then picks the item. */
    private static void choose(View row, String item) {
        // The row is tapped again on every poll because its dialog may open before the list behind
        // it has loaded; the loop ends only when the latest dialog lists the item.
        waitFor(() -> {
            row.performClick();
            return position(dialogList(), item) >= 0;
        });
        // The list is read again because the one seen inside the lambda is not kept.
        ListView list = dialogList();
        int i = position(list, item);
        list.performItemClick(null, i, i);
    }

    private static ListView dialogList() {
        // Only the most recent dialog is looked at; anything other than a showing AlertDialog
        // gives null, and position() treats a null list as not found.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (ListView) find(d.getWindow().getDecorView(), v -> v instanceof ListView) : null;
    }

    /**
     * Items are compared by String.valueOf, so this matches adapters whose items print as their
     * label; the first match wins, and a null list or no match gives -1.
     */
    private static int position(ListView list, String item) {
        for (int i = 0; list != null && i < list.getCount(); i++)
            if (item.equals(String.valueOf(list.getItemAtPosition(i))))
                return i;
        return -1;
    }

    /**
     * The loop condition tests the view itself first, so a matching view is returned before its
     * children are searched. Otherwise the children are walked in order, depth-first, and the
     * first hit is returned. A leaf that does not match gives null. The predicate can run more
     * than once per view, so it must have no side effects.
     */
    private static View find(View v, Predicate<View> match) {
        for (int i = 0; !match.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null)
                return found;
        }
        return match.test(v) ? v : null;
    }

    private static View withText(View root, String text) {
        // The whole text must be equal, so a row reading "Delete item" would not match "Delete".
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** Starts for real what the host started for a result, lets the test act on it and hands its result back. */
    private static Activity forResult(Activity host, Consumer<Activity> act) {
        // This pops the next intent started for a result and keeps it, because receiveResult needs
        // that same intent to route the result to the right request code.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity screen = follow(host);
        // A null action is used for the camera and crop screens, which are expected to finish
        // without any input from the test.
        if (act != null)
            act.accept(screen);
        waitFor(screen::isFinishing);
        // The host's onActivityResult gets whatever code and intent the screen set before it
        // finished.
        shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private static void addIngredients(Activity screen, String... names) {
        for (String name : names) {
            // The same field is overwritten for each name, and each one is added by clicking
            // lay_add, so the list keeps the order of the arguments.
            type(screen.getWindow().getDecorView(), R.id.edit_ingredient, name);
            screen.findViewById(R.id.lay_add).performClick();
        }
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A fresh row is built for each position with adapter.getView(i, null, list), so this
        // works before the list is laid out; no adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            out.add(text(adapter.getView(i, null, list), R.id.text_post_title));
        return out;
    }

    @Test
    public void postsARecipeWithAllItsPartsAndMyRecipesListsItAsWaiting() throws Exception {
        logIn("1");
        MainCategoryActivity main = main();
        PostRecipeFragment form = (PostRecipeFragment) open(main, ADD_RECIPE);
        View v = form.getView();
        assertEquals("Add Recipe", main.text_top_bar.getText().toString());
        // The channel row fills in asynchronously for user "1"; the test waits until it shows that
        // user's seeded channel.
        waitFor(() -> text(v, R.id.text_select_channel).equals("Anna's Kitchen"));

        // Without a photo, then without a title: the screen's message, and nothing is sent.
        type(v, R.id.edit_recipe_name, "Berry Oats");
        // A title but no photo yet, to check that the photo check comes first.
        v.findViewById(R.id.lay_upload_recipe).performClick();
        assertEquals("Please Add Recipe Photo", ShadowToast.getTextOfLatestToast());
        choose(v.findViewById(R.id.lay_select_photo), "Take Photo");
        // Picking "Take Photo" queues two screens for a result in turn, first the camera and then
        // the crop screen, each answered with no action.
        forResult(main, null); // camera
        forResult(main, null); // crop
        waitFor(() -> ((ImageView) v.findViewById(R.id.image_recipe)).getDrawable() != null);
        // The name is cleared once the photo exists, to reach the name check.
        type(v, R.id.edit_recipe_name, "");
        v.findViewById(R.id.lay_upload_recipe).performClick();
        assertEquals("Please Enter Recipe Name", ShadowToast.getTextOfLatestToast());
        // No post 7 on the server shows that neither failed attempt reached it.
        assertNull(server.post("7"));

        type(v, R.id.edit_recipe_name, "Berry Oats");
        type(v, R.id.edit_directions, "Soak overnight.");
        choose(v.findViewById(R.id.lay_category), "Breakfast");
        choose(v.findViewById(R.id.lay_sub_category), "Pancakes");
        v.findViewById(R.id.lay_add_ingredients).performClick();
        forResult(main, screen -> {
            addIngredients(screen, "1 cup oats", "1 cup milk");
            screen.onBackPressed();
        });
        v.findViewById(R.id.lay_add_tags).performClick();
        forResult(main, screen -> {
            GridView grid = screen.findViewById(R.id.gridView);
            waitFor(() -> grid.getAdapter() != null);
            // Position 4 of the tag grid is the "Milk" tile; its id shows up below as
            // ingredient_ids ["201"].
            grid.getAdapter().getView(4, null, grid).performClick(); // Milk
            screen.onBackPressed();
        });
        assertEquals("2 Ingredients", text(v, R.id.text_add_ingredients));
        assertEquals("1 Tags", text(v, R.id.text_add_tags));

        v.findViewById(R.id.lay_upload_recipe).performClick();
        // A successful upload swaps the content frame to My Recipes; that swap is the signal that
        // sending has finished.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyRecipesFragment);
        JSONObject post = server.post("7");
        assertEquals("Berry Oats", post.getString("post_title"));
        assertEquals("Soak overnight.", post.getString("post_desc"));
        // Picking "Breakfast" and then "Pancakes" is stored as category "1" and subcategory "2".
        assertEquals("1", post.getString("post_category"));
        assertEquals("2", post.getString("post_subcategory"));
        assertEquals("[\"1 cup oats\",\"1 cup milk\"]", post.getJSONArray("ingredients").toString());
        assertEquals("[\"201\"]", post.getJSONArray("ingredient_ids").toString());
        assertEquals("1", post.getString("channel_id"));
        // A new recipe is stored as "No", meaning not yet approved, which is why it appears only
        // under the waiting tab.
        assertEquals("No", post.getString("post_status"));
        assertTrue(post.getString("post_img").contains("/uploads/"));

        View recipes = main.myRecipesFragment.getView();
        ListView list = recipes.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(!titles(list).contains("Berry Oats"));
        // Tab 1 of the segment bar is the waiting-for-approval list; tab 0, shown by default, has
        // only approved recipes.
        TextView waiting = ((SegmentTabLayout) recipes.findViewById(R.id.segmentTabLayout)).getTitleView(1);
        assertEquals("Waitings for Approval", waiting.getText().toString());
        waiting.performClick();
        waitFor(() -> titles(list).equals(Arrays.asList("Berry Oats")));
    }

    @Test
    public void addsThreeIngredientsDeletesOneBySwipeAndTheTwoLeftComeBack() {
        logIn("1");
        MainCategoryActivity main = main();
        PostRecipeFragment form = (PostRecipeFragment) open(main, ADD_RECIPE);
        form.getView().findViewById(R.id.lay_add_ingredients).performClick();
        forResult(main, screen -> {
            addIngredients(screen, "2 eggs", "1 onion", "salt");
            ListView list = screen.findViewById(R.id.listView);
            // ListView creates row views only during layout, so it is measured and laid out at
            // 480×800 before its children are read.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            assertEquals(3, list.getChildCount());
            assertNull(withText(list, "Delete"));
            long t = SystemClock.uptimeMillis();
            // The touch point sits 10 px inside the second row, "1 onion".
            float y = list.getChildAt(1).getTop() + 10;
            // Down at x 400, then a move and an up at x 250, all stamped with the same time t: a
            // 150 px swipe to the left across the second row, which brings up its Delete button.
            for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 250}})
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
            withText(list.getChildAt(1), "Delete").performClick();
            // Removing the middle row leaves the first and third in their original order.
            assertEquals(Arrays.asList("2 eggs", "salt"), ((AddIngredientActivity) screen).selectedIngredients);
            screen.findViewById(R.id.layBack).performClick();
        });
        assertEquals(Arrays.asList("2 eggs", "salt"), form.selectedIngredients);
        assertEquals("2 Ingredients", text(form.getView(), R.id.text_add_ingredients));
    }

    @Test
    public void anEditWhoseRecipeDidNotLoadIsStillSent() throws Exception {
        logIn("1");
        MainCategoryActivity main = main();
        ListView list = open(main, MY_RECIPES).getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(titles(list).indexOf("Fluffy Pancakes"), null, list).findViewById(R.id.text_edit).performClick();
        // Background tasks are held from here, so the test chooses when the edit screen's requests
        // run.
        holdTasks();
        PostRecipeActivity edit = (PostRecipeActivity) follow(main);
        runHeldTasks(); // the user's channels, then the recipe is asked for
        int port = server.getPort();
        // The port is saved and the server stopped between the two batches, so only the recipe
        // request fails; a new server on the same port lets the later upload reach the URL the app
        // already uses.
        server.stop(); // and the server cannot be reached
        runHeldTasks();
        assertEquals("Failed your request! Please try again.", ShadowToast.getTextOfLatestToast());
        server = new CookServer(port);
        server.start();

        View v = edit.getWindow().getDecorView();
        type(v, R.id.edit_recipe_name, "Buttermilk Pancakes");
        type(v, R.id.edit_directions, "Whisk and fry.");
        // The recipe never loaded, so the category has to be picked by hand before sending.
        choose(v.findViewById(R.id.lay_category), "Breakfast");
        edit.findViewById(R.id.lay_upload_recipe).performClick();
        runHeldTasks();
        assertTrue(edit.isFinishing());
        // The edit updates the existing post "1" instead of creating a new one, even though its
        // data never loaded.
        assertEquals("Buttermilk Pancakes", server.post("1").getString("post_title"));
    }

    @Test
    public void editsARecipeFromMyRecipesAndTheServerHoldsTheNewTitle() throws Exception {
        logIn("1");
        MainCategoryActivity main = main();
        MyRecipesFragment recipes = (MyRecipesFragment) open(main, MY_RECIPES);
        assertEquals("My Recipes", main.text_top_bar.getText().toString());
        ListView list = recipes.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        int row = titles(list).indexOf("Fluffy Pancakes");
        list.getAdapter().getView(row, null, list).findViewById(R.id.text_edit).performClick();
        PostRecipeActivity edit = (PostRecipeActivity) follow(main);
        View v = edit.getWindow().getDecorView();
        // The subcategory is the last field filled from the loaded recipe, so this wait covers the
        // whole form.
        waitFor(() -> text(v, R.id.text_select_sub_category).equals("Pancakes"));
        assertEquals("Update Recipe", text(v, R.id.text_title));
        assertEquals("Fluffy Pancakes", text(v, R.id.edit_recipe_name));
        type(v, R.id.edit_recipe_name, "Buttermilk Pancakes");
        edit.findViewById(R.id.lay_upload_recipe).performClick();
        waitFor(edit::isFinishing);
        JSONObject post = server.post("1");
        assertEquals("Buttermilk Pancakes", post.getString("post_title"));
        assertEquals("No", post.getString("post_status"));
        // Only the title was changed, so the stored recipe keeps its four ingredients and its
        // image name.
        assertEquals(4, post.getJSONArray("ingredients").length());
        assertEquals("post1.png", post.getString("post_img"));
    }

    @Test
    public void theGuideShowsOnTheFirstThreeVisitsOnlyTheFirstAfterLogin() {
        // Removing the counter makes the guide start from zero visits; defaultEmail is set to the
        // address that gives user id "1", as checked below.
        prefs().edit().remove("numberHowAddPost").commit();
        SignInActivity.defaultEmail = "anna@example.com";
        MainCategoryActivity main = main();
        PostRecipeFragment form = (PostRecipeFragment) open(main, ADD_RECIPE);
        // When logged out, opening the form shows a login prompt and starts no activity, not even
        // the guide.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(login.getWindow().getDecorView()).contains("Please log in to continue."));
        assertNull(shadowOf(main).getNextStartedActivity());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        mainController.pause();
        // Two nested hand-backs: the login screen started from main, and inside it the sign-in
        // screen, whose button completes the login; main is paused meanwhile, as it would be
        // behind them.
        forResult(main, screen -> forResult(screen, signIn -> ((SignInActivity) signIn).signInButton.performClick()));
        mainController.resume();
        assertEquals("1", prefs().getString("userId", ""));
        waitFor(() -> text(form.getView(), R.id.text_select_channel).equals("Anna's Kitchen"));

        // Visit 1 is the opening done above; visits 2 to 4 reach the form again by going to menu
        // row 0 and back.
        for (int visit = 1; visit <= 4; visit++) {
            if (visit > 1) {
                open(main, 0);
                open(main, ADD_RECIPE);
            }
            if (visit == 4) {
                // peek does not remove anything, so this only checks that no guide was queued on
                // the fourth visit.
                assertNull(shadowOf(main).peekNextStartedActivity());
            } else {
                Activity guide = follow(main);
                assertTrue(guide instanceof HowToAddRecipeActivity);
                assertEquals("OK, Thanks", text(guide.getWindow().getDecorView(), R.id.text_button));
                guide.findViewById(R.id.lay_ok).performClick();
                assertTrue(guide.isFinishing());
            }
        }
        assertEquals(3, prefs().getInt("numberHowAddPost", 0));
    }

    @Test
    public void withoutChannelsTheChannelRowOffersToCreateOne() throws Exception {
        // A fresh user is created by calling the login method of the API directly through
        // PostData; that account owns no channels.
        JSONObject reply = new JSONObject(new PostData(app()).JSON_POST(new URL("http://api.example/cook/api/main/index"),
                new JSONObject().put("method", "login").put("email", "new.cook@example.com")));
        logIn(reply.getJSONObject("data").getString("user_id"));
        MainCategoryActivity main = main();
        PostRecipeFragment form = (PostRecipeFragment) open(main, ADD_RECIPE);
        // The form's loading dialog closing marks the end of the channel request, so the tap below
        // sees an empty channel list.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the channels are loaded
        form.getView().findViewById(R.id.lay_channel).performClick();
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(none.getWindow().getDecorView()).contains("No Channels"));
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateChannelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("create", next.getStringExtra("from"));
    }
}
