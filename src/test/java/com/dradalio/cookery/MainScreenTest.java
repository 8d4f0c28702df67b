/*
 * Exercises the main activity's Home page, its left menu and the category screen reached from Home
 * against the test server's seeded recipes. Before each test the notification, chat and billing
 * test services are reset and English (language "1") is stored as chosen. This gives every test
 * the same starting state. The helpers homeRows and waitForList wait until asynchronous loads have
 * filled their views before a test reads them. drawFrames advances the looper while drawing, so
 * the sliding menu actually moves.
 */
package com.dradalio.cookery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.cookery.activity.DetailActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.SplashActivity;
import com.dradalio.cookery.activity.SubCategoryActivity;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.onesignal.OneSignal;
import com.quickblox.chat.LocalChatService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import billing.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (Home, the left menu) and a category's recipe lists. */
public class MainScreenTest extends AppTestCase {
    /**
     * Home has four rows but only these three names as texts. Child 0 is the trending row and
     * child 1 opens Breakfast.
     */
    private static final List<String> CATEGORIES = Arrays.asList("Breakfast", "Main Dishes", "Desserts");

    @Before
    public void english() {
        OneSignal.reset();
        LocalChatService.reset();
        BillingService.reset();
        // A static flag keeps its value between tests, so it is cleared here.
        Constant.isGoFragFeatures = false;
        prefs().edit().putBoolean("setLanguage", true).putString("language", "1").commit();
    }

    static LinearLayout homeRows(MainCategoryActivity main) {
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.layMainLay);
        // Four rows: the trending row plus three categories. They are added only after the
        // category reply, so reading them earlier finds too few.
        waitFor(() -> rows.getChildCount() == 4);
        return rows;
    }

    @Test
    public void homeListsCategoriesThenCachedRowsOfflineAndTellsOfUpdates() throws Exception {
        // With leftShow false the menu does not open by itself and cover Home.
        prefs().edit().putBoolean("leftShow", false).commit();
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // The splash's next button starts the main screen.
        splash.findViewById(R.id.image_next_01).performClick();
        MainCategoryActivity main = (MainCategoryActivity) follow(splash);
        assertEquals(CATEGORIES, texts(homeRows(main)));
        assertEquals("Home", main.text_top_bar.getText().toString());
        // The Home load stores the contact number in preferences, which the contact screen uses
        // later.
        assertEquals("15550001111", prefs().getString("whats_app_number", ""));
        // With the server's current settings no update prompt is left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network: a fresh main screen must show the categories from what the first load
        // kept.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainCategoryActivity offline = launch(MainCategoryActivity.class, new Intent());
        assertEquals(CATEGORIES, texts(homeRows(offline)));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Raising the server's app_version setting to 2 makes the next launch show the update
        // dialog.
        server.setSetting("app_version", "2");
        launch(MainCategoryActivity.class, new Intent());
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Update Available"));
    }

    @Test
    public void leftMenuOpensOnFirstLaunchAndEachEntryOpensItsScreen() {
        // No leftShow or leftCount is stored, as on a first launch, and a draw code is stored for
        // the Draw & Win screen.
        prefs().edit().putBoolean("isLogin", true).putString("userId", "1").putString("name", "Chef Anna")
                .putString("email", "anna@example.com").putString("draw_code", "ANNA42").commit();
        MainCategoryActivity main = launch(MainCategoryActivity.class, new Intent());
        // One second of looper time plus drawn frames lets the menu open. leftCount then counts
        // this first opening as 1.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawFrames(main);
        assertTrue(main.menu.isMenuShowing());
        assertEquals(1, prefs().getInt("leftCount", 0));

        String[] titles = {"Home", "Cooking Videos", "Saved Recipes", "Shopping List", "Shake 'N' Search", "Draw & Win",
                "How To Use", "My Recipes", "Find Channels", "Create Channel", "Add Recipe", "Remove All Ads",
                "Food \u2019N\u2019 Chat", "Profile", "Contact Us"};
        // The entry at index i opens the screen whose fragmentNumber is i + 1.
        ListView entries = (ListView) main.findViewById(R.id.list_menu);
        assertEquals(titles.length, entries.getCount());
        List<String> wrong = new ArrayList<>();
        for (int i = titles.length - 1; i >= 0; i--) { // Home last, as it shows already
            int number = i + 1;
            String title = titles[i];
            try {
                // A real row view is passed, unlike the other tests, so a listener that reads the
                // view also works.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                // A screen counts as opened once fragmentNumber and the bar title match, no
                // progress dialog is open and no pool task is running, so its replies cannot land
                // on the next screen.
                waitFor(() -> Constant.fragmentNumber == number && title.equals(main.text_top_bar.getText().toString())
                        && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing())
                        && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
                ShadowLooper.idleMainLooper(); // the screen's requests are answered before the next one opens
            } catch (Throwable t) {
                // Failures are gathered rather than thrown so that one run names every wrong
                // entry; the list must end empty.
                wrong.add(entries.getAdapter().getItem(i) + ": " + t + ", bar " + main.text_top_bar.getText());
            }
        }
        assertEquals(new ArrayList<String>(), wrong);
    }

    @Test
    public void leftMenuOpensByItselfOncePerLaunchForTheFirstLaunchesOnly() {
        // leftShow false stops the opening even though the count, 1, is below the maximum.
        prefs().edit().putBoolean("leftShow", false).putInt("leftCount", 1).commit();
        MainCategoryActivity again = launch(MainCategoryActivity.class, new Intent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawFrames(again);
        assertFalse(again.menu.isMenuShowing());

        // leftShow true with the count already at maxLeftCount: the menu stays shut and the count
        // does not grow past the maximum.
        prefs().edit().putBoolean("leftShow", true).putInt("leftCount", Constant.maxLeftCount).commit();
        MainCategoryActivity later = launch(MainCategoryActivity.class, new Intent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawFrames(later);
        assertFalse(later.menu.isMenuShowing());
        assertEquals(Constant.maxLeftCount, prefs().getInt("leftCount", 0));
    }

    @Test
    public void categoryTabsListRecipesPageOnScrollAndOpenDetail() throws Exception {
        // 31 more approved recipes under Breakfast / Eggs: with the seeded one, two pages
        for (int i = 0; i < 31; i++) {
            // Creates the posts through the same API the app calls, then marks each one approved
            // directly on the server. Together with the seeded recipe, 31 + 1 = 32 make a full
            // page of 30 and a second page of 2.
            JSONObject reply = new JSONObject(new PostData(app()).JSON_POST(new URL(System.getProperty("cookery.server") + "/cook/api/main/index"),
                    new JSONObject().put("method", "create_post").put("user_id", "1").put("post_title", "Egg " + i)
                            .put("post_category", "1").put("post_subcategory", "1").put("language", "1")));
            server.post(reply.getJSONObject("data").getString("post_id")).put("post_status", "Yes");
        }
        prefs().edit().putBoolean("leftShow", false).commit();
        MainCategoryActivity main = launch(MainCategoryActivity.class, new Intent());
        // Child 1 of Home is Breakfast.
        homeRows(main).getChildAt(1).findViewById(R.id.itemLay).performClick();
        SubCategoryActivity category = (SubCategoryActivity) follow(main);
        assertEquals("Breakfast", ((TextView) category.findViewById(R.id.textCategoryTitle)).getText().toString());
        LinearLayout tabs = (LinearLayout) category.findViewById(R.id.layHScrollBody);
        waitFor(() -> tabs.getChildCount() == 3);
        // "All" comes first, then Breakfast's two subcategories.
        assertEquals(Arrays.asList("All", "Eggs", "Pancakes"), texts(tabs));

        tabs.getChildAt(2).performClick();
        ListView list = waitForList(category, 1);
        // Each row shows the title and the like count.
        assertEquals(Arrays.asList("Fluffy Pancakes", "5 Likes"), texts(list.getAdapter().getView(0, null, list)));

        tabs.getChildAt(1).performClick();
        ListView eggs = waitForList(category, 30);
        // Selecting row 29, the last of the first page, loads page two: 30 + 2 = 32 rows. The
        // seeded recipe comes last, after the 31 created ones.
        eggs.setSelection(29);
        waitFor(() -> eggs.getAdapter().getCount() == 32);
        assertEquals("Tomato Egg Scramble", texts(eggs.getAdapter().getView(31, null, eggs)).get(0));

        eggs.getAdapter().getView(31, null, eggs).performClick();
        Intent detail = shadowOf(category).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Opening a row passes its post id and the type app_body to the detail screen.
        assertEquals("2", detail.getStringExtra("post_id"));
        assertEquals("app_body", detail.getStringExtra("type"));
    }

    @Test
    public void aTabLeftBeforeItsRecipesArriveShowsNothingOfThem() {
        prefs().edit().putBoolean("leftShow", false).commit();
        MainCategoryActivity main = launch(MainCategoryActivity.class, new Intent());
        homeRows(main).getChildAt(1).findViewById(R.id.itemLay).performClick();
        SubCategoryActivity category = (SubCategoryActivity) follow(main);
        LinearLayout tabs = (LinearLayout) category.findViewById(R.id.layHScrollBody);
        waitFor(() -> tabs.getChildCount() == 3);
        // While held, background tasks do not run, so both tab clicks happen before either reply
        // arrives.
        holdTasks();
        tabs.getChildAt(2).performClick(); // Pancakes, then Eggs at once
        ShadowLooper.idleMainLooper();
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        runHeldTasks();
        // Only Eggs' single recipe may show; the late Pancakes reply must not replace it.
        ListView eggs = waitForList(category, 1);
        assertEquals("Tomato Egg Scramble", texts(eggs.getAdapter().getView(0, null, eggs)).get(0));
    }

    @Test
    public void trendingRowOpensTheMostLikedRecipesWithoutTabs() {
        prefs().edit().putBoolean("leftShow", false).commit();
        MainCategoryActivity main = launch(MainCategoryActivity.class, new Intent());
        homeRows(main).getChildAt(0).findViewById(R.id.itemLay).performClick();
        SubCategoryActivity trending = (SubCategoryActivity) follow(main);
        // Opening the trending row hides the tab strip.
        assertEquals(View.GONE, trending.findViewById(R.id.hScrollView).getVisibility());
        ListView list = waitForList(trending, 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            titles.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        // Trending lists recipes across categories in this order.
        assertEquals(Arrays.asList("Garlic Tomato Pasta", "Fluffy Pancakes", "Potato Curry", "Tomato Egg Scramble"), titles);
    }

    /** Draws frames as a device would: the drawer slides only as it is drawn, which Robolectric does not do by itself. */
    private static void drawFrames(Activity activity) {
        // The window must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 steps of 20 ms give 600 ms of looper time, each followed by a draw so that the
        // drawer's animation moves on.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    static ListView waitForList(SubCategoryActivity category, int count) {
        // The list is looked up on each check since it may be created or replaced. Any other
        // count, such as 31 while a page is loading, keeps the wait going.
        waitFor(() -> {
            ListView list = (ListView) category.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return (ListView) category.findViewById(R.id.listView);
    }
}
