/*
 * Checks the Cooking Videos screens against the server: the category list opened from the home
 * screen's left menu, a category's videos loaded thirty at a time with the next page on scrolling,
 * the loading dialog going away with its activity, and a tap opening YoutubePlayerActivity. Every
 * test starts in language "1" with the interstitial count at zero. Posts are added through the
 * app's own PostData.JSON_POST create_post request, then approved by setting post_status on the
 * server's copy. openCategory chains the helpers: home screen, category rows, tap, follow to
 * CookingListActivity, then wait for titles.
 */
package com.dradalio.cookery;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.cookery.activity.CookingListActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.YoutubePlayerActivity;
import com.dradalio.cookery.utils.PostData;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.PlaceholderYouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cooking Videos (categories, a category's videos page by page, the player). */
public class VideosTest extends AppTestCase {

    /**
     * Runs before each test; shownCount is static, so without the reset counts from earlier tests
     * would carry over into the interstitial assertions.
     */
    @Before
    public void english() {
        prefs().edit().putString("language", "1").commit();
        InterstitialAd.shownCount = 0;
    }

    /** Cooking Videos opened from the left menu; returns its category rows. */
    private static ViewGroup categories(MainCategoryActivity main) {
        // Left menu entry 2 opens the category screen; its rows fill in later, so the helper waits
        // until at least one is present.
        ViewGroup rows = MenuScreensTest.open(main, 2).findViewById(R.id.layMainLay);
        waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** The videos screen opened by tapping the category row. */
    private static CookingListActivity openCategory(int row) {
        MainCategoryActivity main = MenuScreensTest.home();
        // Taps the row's itemLay; follow then returns the activity that tap started.
        categories(main).getChildAt(row).findViewById(R.id.itemLay).performClick();
        CookingListActivity list = (CookingListActivity) follow(main);
        waitFor(() -> !titles(list).isEmpty());
        return list;
    }

    /**
     * Builds every row through the adapter's getView with no recycled view, so rows off screen are
     * counted too, and collects each row's text_video_title.
     */
    private static List<String> titles(CookingListActivity list) {
        ListView listView = list.findViewById(R.id.listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            out.add(((TextView) listView.getAdapter().getView(i, null, listView).findViewById(R.id.text_video_title)).getText().toString());
        return out;
    }

    /** A recipe in Quick Videos as an administrator would approve it. */
    private void addApprovedPost(String title, boolean video) throws Exception {
        // Category "5" is the one the tests read as Quick Videos; a video gets is_video "1" and a
        // video_id of "v" plus the title (for "Video 3", "vVideo 3"), a plain post "0" and an
        // empty id.
        JSONObject request = new JSONObject().put("method", "create_post").put("user_id", "1").put("post_title", title)
                .put("post_category", "5").put("language", "1").put("is_video", video ? "1" : "0").put("video_id", video ? "v" + title : "");
        JSONObject reply = new JSONObject(new PostData(app()).JSON_POST(new URL("http://api.example/cook/api/main/index"), request));
        // The post_id from the reply's data object finds the server's copy, whose post_status is
        // set to "Yes".
        server.post(reply.getJSONObject("data").getString("post_id")).put("post_status", "Yes");
    }

    @Test
    public void cookingVideosListsTheVideoCategories() {
        MainCategoryActivity main = MenuScreensTest.home();
        ViewGroup rows = categories(main);
        assertEquals(Arrays.asList("Quick Videos", "Baking Videos"), texts(rows));
    }

    @Test
    public void aCategoryListsItsVideosOnlyAPageAtATime() throws Exception {
        addApprovedPost("Plain Soup", false);
        // Thirty-one videos are one more than the first page of 30 holds; Plain Soup is not a
        // video.
        for (int i = 1; i <= 31; i++)
            addApprovedPost("Video " + i, true);
        CookingListActivity list = openCategory(0);
        assertEquals("Quick Videos", ((TextView) list.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(1, InterstitialAd.shownCount); // rows 0 and 2 of every 3 open with an interstitial
        assertEquals(30, titles(list).size());
        // Video 31, added last, must head the list.
        assertEquals("Video 31", titles(list).get(0));

        ListView listView = list.findViewById(R.id.listView);
        layout(listView);
        assertEquals(30, titles(list).size()); // the first rows are shown: no next page yet
        // Selecting row 29, the last of the first page, and laying out again brings the list's end
        // into view, which must load the next page.
        listView.setSelection(29);
        layout(listView);
        waitFor(() -> titles(list).size() == 32);
        // Page two holds Video 1, the one left over, then Two-Minute Omelette, a post this test
        // did not add: 30 + 2 = 32 rows.
        assertEquals(Arrays.asList("Video 1", "Two-Minute Omelette"), titles(list).subList(30, 32));
        // Non-video posts must stay out of a video category.
        assertFalse(titles(list).contains("Plain Soup"));
    }

    @Test
    public void closingAVideoListWhileItLoadsTakesItsLoadingDialogAlong() {
        MainCategoryActivity main = MenuScreensTest.home();
        categories(main).getChildAt(1).findViewById(R.id.itemLay).performClick();
        // holdTasks comes before the activity is built so the loading dialog is still up when
        // checked; runHeldTasks at the end lets the held work run after the activity is gone.
        holdTasks();
        ActivityController<CookingListActivity> list = Robolectric.buildActivity(CookingListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Pause, stop and destroy must take the dialog down with the activity; a dialog still
        // showing after destroy would leak its window.
        list.pause().stop().destroy();
        assertFalse(loading.isShowing());
        runHeldTasks();
    }

    /**
     * Measures and lays out at exactly 480 by 800 px so the ListView creates the rows that fit
     * that size.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void aVideoTapOpensThePlayerWithThatVideo() {
        CookingListActivity list = openCategory(1);
        assertEquals(Arrays.asList("Chocolate Mug Cake"), titles(list));
        // Row 1 is the row of each three that opens without an interstitial.
        assertEquals(0, InterstitialAd.shownCount);
        ListView listView = list.findViewById(R.id.listView);
        // Clicks the view the adapter built, so the row's own click listener runs, not a ListView
        // item click.
        listView.getAdapter().getView(0, null, listView).performClick();
        YoutubePlayerActivity player = (YoutubePlayerActivity) follow(list);
        YouTubePlayerView view = player.findViewById(R.id.youtube_view);
        // The player arrives later, so getPlayer stays null until it is set up.
        waitFor(() -> view.getPlayer() != null);
        PlaceholderYouTubePlayer loaded = view.getPlayer();
        assertEquals("abcDEF12345", loaded.getVideoId());
        assertEquals(YouTubePlayer.PlayerStyle.MINIMAL, loaded.getPlayerStyle());
    }
}
