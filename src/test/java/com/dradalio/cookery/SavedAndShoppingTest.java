/*
 * Checks the Saved Recipes and Shopping List screens reached from the main screen's left menu, and
 * the common-ingredients screen that adds shopping lists. setUp resets static flags, launches
 * MainCategoryActivity and waits until Constant.isGoFragFeatures turns true, which is taken as the
 * main screen being ready. The helpers tap a menu entry by title, lay a list out at a fixed size
 * so that its row views exist, read one text view from each row, open a recipe detail, and cut the
 * network. rows, column and tapMenu are static and package-visible, so ShakeTest reuses them.
 * Likes are checked on the test server through server.likedBy(DEVICE), and stored shopping lists
 * through MySQLiteHelper.
 */
package com.dradalio.cookery;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.cookery.activity.CommonIngredientsActivity;
import com.dradalio.cookery.activity.DetailActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.utils.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved Recipes, the shopping lists of recipes and of common ingredients. */
public class SavedAndShoppingTest extends AppTestCase {
    /**
     * Kept as a controller rather than an activity, so tests can pause and resume the main screen
     * and always reach its current instance through get().
     */
    private ActivityController<MainCategoryActivity> main;

    @Before
    public void setUp() {
        // Written before the activity is built, so MainCategoryActivity starts with language "1"
        // and leftShow false.
        prefs().edit().putString("language", "1").putBoolean("leftShow", false).commit();
        // These statics survive between tests. isGoFragFeatures is cleared so that the wait below
        // sees this launch setting it, not an earlier test.
        Constant.isGoFragFeatures = false;
        Constant.isRefresh = false;
        main = Robolectric.buildActivity(MainCategoryActivity.class).setup();
        waitFor(() -> Constant.isGoFragFeatures);
    }

    /** Taps a screen's title in the left menu. */
    static void tapMenu(MainCategoryActivity main, String title) {
        ListView menu = main.findViewById(R.id.list_menu);
        // The position is the title's index in MENU_TITLES, so it follows that array's order. A
        // title missing from the array gives -1.
        int position = Arrays.asList(MainCategoryActivity.MENU_TITLES).indexOf(title);
        // The adapter's own row view is passed as the clicked view, and the position also serves
        // as the row id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Opens a screen from the left menu and waits for its list to hold the given number of rows. */
    private ListView openMenu(String title, int rows) {
        tapMenu(main.get(), title);
        // A negative row count means the caller only switches screens, so no list is looked up and
        // null is returned.
        if (rows < 0)
            return null;
        // Searches inside content_frame, where the chosen menu screen is placed.
        ListView list = main.get().findViewById(R.id.content_frame).findViewById(R.id.listView);
        // Waits until the adapter holds exactly the expected count; openMenu("Saved Recipes", 2)
        // returns only once both liked recipes are listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** The rows of a list, laid out as on a screen. */
    static List<View> rows(AbsListView list) {
        // Drains the main looper first, so pending adapter changes apply before the layout pass.
        ShadowLooper.idleMainLooper();
        // A list makes child views only for rows that fit after measure and layout, and tests
        // don't lay views out on their own. The 1080 by 5000 pixel size leaves room for every row
        // these tests use, and only the laid-out children are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(list.getChildAt(i));
        return out;
    }

    /** The texts of one view in each row of a list. */
    static List<String> column(AbsListView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list))
            out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }

    private DetailActivity recipe(String postId) {
        // type "app_body" goes along with the post id. The wait below treats a non-empty title as
        // the recipe having loaded.
        Intent intent = new Intent(app(), DetailActivity.class).putExtra("post_id", postId).putExtra("type", "app_body");
        DetailActivity detail = launch(DetailActivity.class, intent);
        waitFor(() -> ((TextView) detail.findViewById(R.id.textDetailTitle)).getText().length() > 0);
        return detail;
    }

    private static void goOffline() {
        // With no active network info, connectivity checks in the app see the device as offline
        // for the rest of the test.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Finds the item in the latest AlertDialog's list by its text. If the text appears twice the
     * last match wins, and a missing text leaves position at -1.
     */
    private static void chooseItem(String item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int position = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(item))
                position = i;
        items.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedRecipesListTheLikedOnesAndWorkOffline() {
        recipe("1").findViewById(R.id.lay_like_click).performClick();
        // A like is recorded on the server, so the test waits there before liking the next recipe.
        waitFor(() -> server.likedBy(DEVICE).contains("1"));
        recipe("3").findViewById(R.id.lay_like_click).performClick();
        waitFor(() -> server.likedBy(DEVICE).contains("3"));

        ListView saved = openMenu("Saved Recipes", 2);
        assertEquals("Saved Recipes", main.get().text_top_bar.getText().toString());
        // The recipe at index 1 is Fluffy Pancakes, post 1, so unliking it below leaves only post
        // 3.
        assertEquals(Arrays.asList("Garlic Tomato Pasta", "Fluffy Pancakes"), column(saved, R.id.text_post_title));

        // A tap opens the recipe; there it is unliked.
        rows(saved).get(1).performClick();
        DetailActivity detail = (DetailActivity) follow(main.get());
        waitFor(() -> ((TextView) detail.findViewById(R.id.textDetailTitle)).getText().toString().equals("Fluffy Pancakes"));
        detail.findViewById(R.id.lay_like_unlike).performClick();
        // Exact set equality shows that only post 1 was removed and post 3 stayed liked.
        waitFor(() -> server.likedBy(DEVICE).equals(Set.of("3")));

        // Going Home and back makes Saved Recipes load again instead of keeping its old rows.
        openMenu("Home", -1);
        assertEquals(Arrays.asList("Garlic Tomato Pasta"), column(openMenu("Saved Recipes", 1), R.id.text_post_title));

        // Offline, the list still shows the one liked recipe, so it is also kept on the device.
        goOffline();
        openMenu("Home", -1);
        assertEquals(Arrays.asList("Garlic Tomato Pasta"), column(openMenu("Saved Recipes", 1), R.id.text_post_title));
    }

    @Test
    public void leavingSavedRecipesBeforeItsRequestRunsShowsNothingOfIt() {
        // Background work is held, so the Saved Recipes request has not run yet when the user
        // moves on to How To Use. Running it afterwards must leave How To Use in the top bar.
        holdTasks();
        openMenu("Saved Recipes", -1);
        openMenu("How To Use", -1);
        runHeldTasks();
        assertEquals("How To Use", main.get().text_top_bar.getText().toString());
    }

    /** The ingredients of a shopping-list row, those ticked as bought marked with a "+". */
    private static List<String> ingredients(View row) {
        List<String> out = new ArrayList<>();
        ViewGroup items = row.findViewById(R.id.lay_add_ingredients);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // An item counts as bought when its lay_red_line view is visible. For example, a
            // ticked "1 tbsp butter" is read as "1 tbsp butter+".
            boolean bought = item.findViewById(R.id.lay_red_line).getVisibility() == View.VISIBLE;
            out.add(((TextView) item.findViewById(R.id.text_ingredient_name)).getText() + (bought ? "+" : ""));
        }
        return out;
    }

    @Test
    public void recipeIngredientsMakeAListToTickOpenAndDelete() {
        DetailActivity detail = recipe("2");
        ViewGroup cart = detail.findViewById(R.id.lay_add_ingredients);
        cart.getChildAt(0).findViewById(R.id.lay_ingredients).performClick();
        cart.getChildAt(2).findViewById(R.id.lay_ingredients).performClick();

        ListView lists = openMenu("Shopping List", 1);
        View row = rows(lists).get(0);
        assertEquals("Tomato Egg Scramble", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals(Arrays.asList("2 tomatoes", "1 tbsp butter"), ingredients(row));
        ((ViewGroup) row.findViewById(R.id.lay_add_ingredients)).getChildAt(1).performClick();
        openMenu("Home", -1);
        row = rows(openMenu("Shopping List", 1)).get(0);
        assertEquals(Arrays.asList("2 tomatoes", "1 tbsp butter+"), ingredients(row));

        row.performClick();
        // The row click starts the recipe from the main activity, so its shadow records the
        // intent.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("post_id"));

        row.findViewById(R.id.image_more).performClick();
        chooseItem("Delete");
        assertEquals(0, ((ListView) main.get().findViewById(R.id.listView)).getAdapter().getCount());
        // Delete empties both the shown list and the stored ingredient data for post 2.
        assertTrue(new MySQLiteHelper(app()).getIngData("2").isEmpty());
    }

    @Test
    public void aCommonListShownInTheRowOfADeletedRecipeListOpensNoRecipe() throws Exception {
        DetailActivity detail = recipe("2");
        ((ViewGroup) detail.findViewById(R.id.lay_add_ingredients)).getChildAt(0).findViewById(R.id.lay_ingredients).performClick();
        // as the common-ingredients screen stores a list
        new MySQLiteHelper(app()).insertShopData("-1", new JSONObject().put("language", "1").put("post_title", "Pantry run")
                .put("post_id", "-1").put("data", new JSONArray().put(new JSONObject().put("Salt", "0"))).toString());
        // Two rows appear: row 0 is recipe 2's list, since after it is deleted only "Pantry run"
        // is left.
        ListView lists = openMenu("Shopping List", 2);
        rows(lists).get(0).findViewById(R.id.image_more).performClick();
        chooseItem("Delete");
        // After the delete, row 0 shows the common list, and tapping it must start no recipe
        // screen.
        View row = rows(lists).get(0);
        assertEquals("Pantry run", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        row.performClick();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void commonIngredientsMakeAListOnlyWithATitle() {
        // The list starts empty, so the counts checked in the loop come only from lists saved
        // here.
        ListView lists = openMenu("Shopping List", 0);
        for (String title : new String[]{"", "Pantry run"}) {
            main.get().findViewById(R.id.layAddBottom).performClick();
            main.pause();
            CommonIngredientsActivity common = (CommonIngredientsActivity) follow(main.get());
            ListView choices = common.findViewById(R.id.listView);
            // The choices load asynchronously; six are expected both online and from the device
            // copy.
            waitFor(() -> choices.getAdapter().getCount() == 6);
            rows(choices).get(0).performClick();
            rows(choices).get(2).performClick();
            ((TextView) common.findViewById(R.id.editTitle)).setText(title);
            common.findViewById(R.id.layBack).performClick();
            // Back finishes the common screen, and that is when the ticked choices become a list.
            assertTrue(common.isFinishing());
            main.resume();
            lists = main.get().findViewById(R.id.listView);
            // With an empty title nothing is saved, so the count stays 0. "Pantry run" adds one
            // list.
            assertEquals(title.isEmpty() ? 0 : 1, lists.getAdapter().getCount());
            goOffline(); // the second time the choices come from the copy kept on the device
        }
        View row = rows(lists).get(0);
        assertEquals("Pantry run", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        // Choices 0 and 2 from the loop appear as "Salt" and "Olive Oil", in that order.
        assertEquals(Arrays.asList("Salt", "Olive Oil"), ingredients(row));
    }
}
