/*
 * Drives DetailActivity and the screens it opens against the test server. It covers loading a
 * recipe, the offline path, the shopping list and likes, text comments that require signing in,
 * and photo comments from the gallery or camera through the crop screen and upload. recipe waits
 * for the title to fill from the server, logIn walks the login prompt through two nested
 * activities, strip lays out the photo strip so it has children, and pickOption picks an entry in
 * the add-photo dialog. Results are checked on screen, in the SQLite helper and on the server.
 */
package com.dradalio.cookery;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.cookery.activity.CommentActivity;
import com.dradalio.cookery.activity.DetailActivity;
import com.dradalio.cookery.activity.FullPhotoViewActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.ProfileActivity;
import com.dradalio.cookery.activity.SubCategoryActivity;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.utils.TouchImageView;
import com.facebook.ads.NativeAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import signin.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recipe screen, its comments, photo comments and logging in. */
public class DetailTest extends AppTestCase {

    @Before
    public void setUp() {
        // Fixes the language and the sign-in account for every test. The shown-ad counter is
        // static, so it is reset here to let each test count only its own ads.
        prefs().edit().putString("language", "1").commit();
        SignInActivity.defaultName = "Ben Baker";
        SignInActivity.defaultEmail = "ben@example.com";
        NativeAd.shownCount = 0;
    }

    private static DetailActivity recipe(Intent intent) {
        DetailActivity detail = launch(DetailActivity.class, intent);
        // The recipe loads asynchronously, so an empty title means the reply has not arrived yet.
        waitFor(() -> text(detail, R.id.textDetailTitle).length() > 0);
        return detail;
    }

    private static DetailActivity recipe(String postId) {
        return recipe(new Intent(app(), DetailActivity.class).putExtra("post_id", postId).putExtra("type", "app_body"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ViewGroup ingredients(Activity detail) {
        return detail.findViewById(R.id.lay_add_ingredients);
    }

    /** Answers the login prompt with yes and signs in (or cancels) at the sign-in stand-in. */
    private static void logIn(Activity from, boolean signIn) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click start LoginActivity, so answer finds it as the latest activity started
        // for a result.
        ShadowLooper.idleMainLooper();
        // LoginActivity in turn starts SignInActivity for a result. The inner answer clicks
        // sign-in or cancel there; the outer one waits for LoginActivity to finish and returns its
        // result to `from`.
        answer(from, login -> answer(login, account -> (signIn ? ((SignInActivity) account).signInButton
                : ((SignInActivity) account).cancelButton).performClick()));
    }

    /** The photo strip, laid out. */
    private static RecyclerView strip(Activity detail) {
        RecyclerView strip = detail.findViewById(R.id.twoWayView);
        // Without an explicit measure and layout the RecyclerView creates no child views, so
        // getChildCount would be 0.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        return strip;
    }

    private static void goOffline() {
        // With no active network, utilities.isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void pickOption(String option) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(option))
                list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Crop (203), compress, upload, comment_post "photo": waits for the success toast. */
    private void cropAndUpload(DetailActivity detail) {
        // The crop screen is answered without interaction, and the class name check confirms it
        // was the cropper that started.
        assertEquals("com.theartofdev.edmodo.cropper.CropImageActivity", answer(detail, cropper -> { }).getClass().getName());
        waitFor(() -> "Successfully Submitted A Photo".equals(ShadowToast.getTextOfLatestToast()));
    }

    private JSONObject lastComment(String postId) throws Exception {
        JSONArray all = server.post(postId).getJSONArray("comments");
        // The newest comment is the last element of the server's array.
        return all.getJSONObject(all.length() - 1);
    }

    @Test
    public void opensRecipeWithImagesIngredientsCommentAndAuthor() throws Exception {
        DetailActivity detail = recipe("1");
        assertEquals("Fluffy Pancakes", text(detail, R.id.textDetailTitle));
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Whisk"));
        ViewPager pager = detail.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("[2 cups flour, 1 cup milk, 2 eggs, 1 tbsp sugar]", texts(ingredients(detail)).toString());
        assertEquals("Chef Anna", text(detail, R.id.text_comment_name));
        assertEquals("Add blueberries for a treat.", text(detail, R.id.text_comment_body));
        assertEquals(1, NativeAd.shownCount);
        assertTrue(texts(detail.findViewById(R.id.native_ad_container)).contains("Placeholder ad"));

        // Advancing the looper five seconds lets the slideshow timer move the pager from page 0 to
        // page 1.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("the slideshow moves on", 1, pager.getCurrentItem());

        detail.findViewById(R.id.lay_share).performClick();
        // The share button starts a chooser, so the actual share intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/recipe/1"));

        detail.findViewById(R.id.image_profile).performClick();
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("user_id"));
    }

    @Test
    public void offlineShowsTheListedRecipeOrAsksForTheNetwork() {
        // isInAppPaid set to true is why the final check expects no ad shown.
        prefs().edit().putBoolean("isInAppPaid", true).putBoolean("leftShow", false).commit();
        MainCategoryActivity main = launch(MainCategoryActivity.class, new Intent());
        MainScreenTest.homeRows(main).getChildAt(0).findViewById(R.id.itemLay).performClick();
        SubCategoryActivity trending = (SubCategoryActivity) follow(main);
        ListView list = MainScreenTest.waitForList(trending, 4);
        // Going offline after the list has loaded but before the tap means the detail screen must
        // work from what the list already had.
        goOffline();
        list.getAdapter().getView(1, null, list).performClick();
        DetailActivity detail = (DetailActivity) follow(trending);
        assertEquals("Fluffy Pancakes", text(detail, R.id.textDetailTitle));
        assertEquals("[2 cups flour, 1 cup milk, 2 eggs, 1 tbsp sugar]", texts(ingredients(detail)).toString());
        assertEquals("5 Likes", text(detail, R.id.text_like_unlike));
        assertEquals("Add blueberries for a treat.", text(detail, R.id.text_comment_body));
        detail.findViewById(R.id.lay_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/recipe/1"));
        detail.findViewById(R.id.image_profile).performClick();
        assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("user_id"));
        ShadowLooper.idleMainLooper();
        assertEquals("paid: no ad", 0, NativeAd.shownCount);

        // The same post opened with type notification while offline shows the network dialog
        // rather than the recipe.
        launch(DetailActivity.class, new Intent(app(), DetailActivity.class).putExtra("post_id", "1").putExtra("type", "notification"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Network Connection Required!"));
    }

    @Test
    public void ingredientsGoToTheShoppingListAndLikesSync() {
        DetailActivity detail = recipe("2");
        MySQLiteHelper db = new MySQLiteHelper(app());
        // Each tap toggles one ingredient; the post stays in the shopping list until both are
        // removed.
        ingredients(detail).getChildAt(0).performClick();
        ingredients(detail).getChildAt(1).performClick();
        assertTrue(db.IsExistShopData("2"));
        assertEquals("[2 tomatoes, 3 eggs]", db.getIngData("2").toString());
        ingredients(detail).getChildAt(0).performClick();
        assertTrue("one ingredient left", db.IsExistShopData("2"));
        ingredients(detail).getChildAt(1).performClick();
        assertFalse(db.IsExistShopData("2"));

        assertEquals("3 Likes", text(detail, R.id.text_like_unlike));
        // Like and unlike sit on different views. Each updates the count and the favourites table
        // at once, while the server sync is awaited separately.
        detail.findViewById(R.id.lay_like_click).performClick();
        assertEquals("4 Likes", text(detail, R.id.text_like_unlike));
        assertEquals("[2]", db.getFavPostIds().toString());
        waitFor(() -> server.likedBy(DEVICE).contains("2"));
        detail.findViewById(R.id.lay_like_unlike).performClick();
        assertEquals("3 Likes", text(detail, R.id.text_like_unlike));
        assertTrue(db.getFavPostIds().isEmpty());
        waitFor(() -> server.likedBy(DEVICE).isEmpty());
    }

    @Test
    public void commentAfterSigningInIsPostedAndShownWithTheRecipe() throws Exception {
        DetailActivity detail = recipe("1");
        detail.findViewById(R.id.text_view_all).performClick();
        answer(detail, screen -> {
            ListView list = screen.findViewById(R.id.listView);
            assertEquals(1, list.getAdapter().getCount());
            ((EditText) screen.findViewById(R.id.edit_comment)).setText("Lovely with syrup");
            screen.findViewById(R.id.image_send).performClick();
            // Sending before logging in brings up the login prompt; after signing in, the comment
            // is posted without a second tap.
            logIn(screen, true);
            waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("[Ben Baker, Lovely with syrup]", texts(list.getAdapter().getView(0, null, list)).toString());
            // Going back finishes the comment screen, so answer hands its result back and the
            // detail screen shows the new latest comment.
            screen.findViewById(R.id.layBack).performClick();
        });
        waitFor(() -> text(detail, R.id.text_comment_body).equals("Lovely with syrup"));
        assertEquals("Ben Baker", text(detail, R.id.text_comment_name));
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("ben@example.com", prefs().getString("email", ""));
        // The newly created account receives a six-character draw code.
        assertEquals(6, prefs().getString("draw_code", "").length());
        assertEquals(prefs().getString("userId", ""), lastComment("1").getString("user_id"));
        assertEquals("text", lastComment("1").getString("comment_type"));
    }

    @Test
    public void cancelledSignInStoresNothingAndAnEmptyCommentSendsNothing() throws Exception {
        CommentActivity comments = launch(CommentActivity.class, new Intent(app(), CommentActivity.class)
                .putExtra("post_id", "2").putExtra("jsonArray_text_comments", "[]"));
        EditText edit = comments.findViewById(R.id.edit_comment);
        edit.setText("Hello");
        comments.findViewById(R.id.image_send).performClick();
        logIn(comments, false);
        // Cancelling sign-in writes no login keys at all, not even a false isLogin.
        assertFalse(prefs().contains("isLogin"));

        SignInActivity.defaultEmail = "anna@example.com";
        // An empty comment still asks to log in but sends nothing; this time sign-in matches the
        // existing account by email.
        edit.setText("");
        comments.findViewById(R.id.image_send).performClick();
        logIn(comments, true);
        assertEquals("an account found by email", "1", prefs().getString("userId", ""));
        assertEquals("ANNA42", prefs().getString("draw_code", ""));
        edit.setText("Hi");
        comments.findViewById(R.id.image_send).performClick();
        ListView list = comments.findViewById(R.id.listView);
        // Only the "Hi" comment reaches the server, and no toast reports a failed request.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, server.post("2").getJSONArray("comments").length());
        assertEquals("no failed request", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndOpensFullSize() throws Exception {
        prefs().edit().putBoolean("isLogin", true).putString("userId", "1").commit();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(app().getCacheDir(), "picked.jpg");
        // The picture is 300×200, so a square upload proves it went through the crop.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff4caf50);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DetailActivity detail = recipe("1");
        detail.findViewById(R.id.lay_add_photo).performClick();
        pickOption("Choose Photo");
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery reply carries a file: URI, which getRealPathFromURI turns straight into the
        // path.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndUpload(detail);
        JSONObject photo = lastComment("1");
        assertEquals("photo", photo.getString("comment_type"));
        // The uploaded image is fetched back from the URL stored as the comment content.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(photo.getString("comment_content")).openStream());
        assertEquals("cropped square", uploaded.getWidth(), uploaded.getHeight());

        DetailActivity again = recipe("1");
        RecyclerView strip = strip(again);
        // The new photo is the second of the two strip items.
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).findViewById(R.id.image_photo).performClick();
        Intent full = shadowOf(again).getNextStartedActivity();
        assertEquals(photo.getString("comment_content"), full.getStringExtra("url"));
        FullPhotoViewActivity view = launch(FullPhotoViewActivity.class, full);
        assertEquals("Chef Anna", text(view, R.id.text_name));
        assertTrue(view.findViewById(R.id.imageView) instanceof TouchImageView);
        // A tap without movement on the TouchImageView reaches its click listener, and the screen
        // finishes.
        view.findViewById(R.id.imageView).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void cameraPhotoAfterSigningInFromTheAddPhotoTile() throws Exception {
        DetailActivity detail = recipe("2");
        // Not logged in yet, the add-photo tile in the strip first asks to log in; the options
        // dialog follows after signing in.
        strip(detail).getChildAt(0).findViewById(R.id.lay_add_photo).performClick();
        logIn(detail, true);
        pickOption("Take Photo");
        assertEquals("com.sandrios.sandriosCamera.CameraActivity", answer(detail, shot -> { }).getClass().getName());
        cropAndUpload(detail);
        assertEquals("photo", lastComment("2").getString("comment_type"));
        assertEquals(prefs().getString("userId", ""), lastComment("2").getString("user_id"));

        // Another one, and the network goes while it is compressed: the network dialog shows, the loading goes.
        detail.findViewById(R.id.lay_add_photo).performClick();
        pickOption("Take Photo");
        answer(detail, shot -> { });
        // From here on background tasks are held, so the compression started by the crop result
        // runs only after the network is gone.
        holdTasks();
        answer(detail, crop -> { });
        goOffline();
        runHeldTasks();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Network Connection Required!"));
        // No progress dialog may be left showing after the failure.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
    }
}
