/*
 * Shows one recipe post. It fetches the post's detail JSON from the backend, or, when offline and
 * the launching intent's type is "app_body", parses the JSON passed in the "data" extra; it keeps
 * that JSON in the json field and hands it to initView, which fills the title, HTML description,
 * image pager, ingredient rows, first-comment preview, photo-comment strip, like counter and share
 * button. The json field is shared state: the like handlers change it in place, and the like and
 * shopping-list code store snapshots of it through MySQLiteHelper. The image pager advances every
 * five seconds through a weakly held static Handler that gotoNextPage keeps rescheduling. Adding a
 * photo chains camera or gallery, a crop screen, compression, a file upload and a comment post,
 * each step started from onActivityResult or a task callback.
 */
package com.dradalio.cookery.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dradalio.cookery.R;
import com.dradalio.cookery.adapter.HorizontalAdapter;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.fragment.ImagePageFragment;
import com.dradalio.cookery.model.UploadedPhoto;
import com.dradalio.cookery.utils.AnyTaskCallback;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.UploadPhotoTask;
import com.dradalio.cookery.utils.ViewPagerScroller;
import com.dradalio.cookery.utils.utilities;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.widget.TwoWayView;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * A receiver registered in onCreate and unregistered in onDestroy turns incoming notification
 * broadcasts into dialogs or new screens for as long as the activity lives.
 */
@SuppressWarnings("all")
public class DetailActivity extends AppCompatActivity{
    /**
     * Holds the post's "data" object. It is replaced by each successful fetch, and setLike and
     * setUnLike change it in place, so later clicks read the current is_liked and like_cnt and the
     * snapshots written to SQLite carry them.
     */
    private JSONObject json;
    /**
     * Static, so one handler is shared by every DetailActivity instance. setmHandler clears
     * pending NEXT_PAGE messages on the previous handler before replacing it, and onDestroy sets
     * it to null.
     */
    public static Handler mHandler;
    private MySQLiteHelper mySQLiteHelper;

    private TextView textDetailTitle, text_comment_name, text_comment_body, text_view_all, text_add_comment,text_emoji;
    private ProgressDialog dialog;
    private WebView webView;
    private ViewPager viewPager;
    private RelativeLayout layBack,lay_comment,lay_no_comment,lay_add_photo;
    private PagerAdapter adapter;
    private SelectableRoundedImageView image_profile;
    private CircleImageView image_comment_profile;
    private ImageView image_like, image_unlike;
    private TwoWayView twoWayView;

    private NativeAd nativeAd;
    private RelativeLayout adView_native;
    private NativeExpressAdView mAdView;
    private AdChoicesView adChoicesView;
    private LinearLayout nativeAdContainer;

    private HorizontalAdapter horizontalAdapter;
    private LinearLayout lay_ingredients,lay_add_ingredients,lay_share,lay_like_click,lay_like_unlike;
    /**
     * Array of ingredient names; handleIngredient casts each element to String, both when drawing
     * the rows and when checking whether any ingredient is still in the cart.
     */
    private JSONArray jsonArray_incredients;

    private TextView text_like_unlike;
    /**
     * Tag passed to the login flow and compared on the toLogin result, so that a successful login
     * resumes opening the comment screen (or, with fromPhoto, the photo chooser).
     */
    public final String fromComment = "detail";
    public final String fromPhoto = "photo";
    /**
     * Backs the image pager: post_img at index 0, followed by every entry of
     * post_additional_images in order.
     */
    private ArrayList<String> list_image = new ArrayList<String>();
    /**
     * Set from file_upload_path in the file-upload response and sent by AddPhoto as the photo
     * comment's content.
     */
    private String post_id,file_url;
    /**
     * Index of the page the auto-advance last moved to; gotoNextPage wraps it modulo the image
     * count.
     */
    private int currentPageIdx = 0;
    private LayoutInflater layoutInflater;


   /**
    * The first entry is a default-constructed UploadedPhoto, and one entry per photo comment
    * follows it, so the strip always has one more item than there are photo comments.
    */
   private ArrayList<UploadedPhoto> list_uploaded_photo = new ArrayList<UploadedPhoto>();
   /**
    * Kept so the comment screen can be given the full list as a JSON string.
    */
   private JSONArray jsonArray_text_comments;
    ImageLoader imageLoader;
    SharedPreferences preferences;
    /**
     * Checked by hasPermissions and requested by setPermission; onRequestPermissionsResult reads
     * the grant results in this same order.
     */
    private String[] permissions = new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    BroadcastReceiver broadcast = new Broadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        utilities.activity_array.add(DetailActivity.this);
        // Registering here and unregistering in onDestroy keeps the two calls paired over the
        // activity's whole life.
        this.registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));

        // The launching intent must carry extras with "post_id"; every request and database call
        // on this screen is keyed by it.
        post_id = getIntent().getExtras().getString("post_id");
        // Preferences file named after the app_name string; this screen reads isInAppPaid,
        // language, isLogin and userId from it.
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

        // One dialog shared by all the background tasks; it cannot be cancelled by back or outside
        // touches, so the user waits until a task hides it.
        dialog = new ProgressDialog(DetailActivity.this, R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        mySQLiteHelper = new MySQLiteHelper(DetailActivity.this);
        imageLoader = ImageLoader.getInstance();
        layoutInflater = getLayoutInflater();

        textDetailTitle = (TextView) findViewById(R.id.textDetailTitle);
        layBack = (RelativeLayout) findViewById(R.id.layBack);
        webView = (WebView) findViewById(R.id.webView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        image_like = (ImageView) findViewById(R.id.image_like);
        image_unlike = (ImageView) findViewById(R.id.image_unlike);
        text_emoji = (TextView) findViewById(R.id.text_emoji);
        twoWayView = (TwoWayView) findViewById(R.id.twoWayView);
        image_comment_profile = (CircleImageView) findViewById(R.id.image_comment_profile);
        text_comment_name = (TextView) findViewById(R.id.text_comment_name);
        text_comment_body = (TextView) findViewById(R.id.text_comment_body);
        text_view_all = (TextView) findViewById(R.id.text_view_all);
        text_add_comment = (TextView) findViewById(R.id.text_add_comment);
        lay_comment = (RelativeLayout) findViewById(R.id.lay_comment);
        lay_no_comment= (RelativeLayout) findViewById(R.id.lay_no_comment);
        lay_ingredients = (LinearLayout) findViewById(R.id.lay_ingredients);
        lay_add_ingredients = (LinearLayout) findViewById(R.id.lay_add_ingredients);
        lay_add_photo = (RelativeLayout) findViewById(R.id.lay_add_photo);
        lay_share = (LinearLayout) findViewById(R.id.lay_share);
        text_like_unlike = (TextView) findViewById(R.id.text_like_unlike);
        lay_like_click = (LinearLayout) findViewById(R.id.lay_like_click);
        lay_like_unlike = (LinearLayout) findViewById(R.id.lay_like_unlike);
        image_profile = (SelectableRoundedImageView) findViewById(R.id.image_profile);

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The detail load starts before the ad request, so the recipe loads whether or not an ad
        // is shown.
        getDetailData();
        // Native ads are requested only while the isInAppPaid flag is false or unset.
        if(!preferences.getBoolean("isInAppPaid", false)){
            showNativeFacebookAd();
        }
    }
    /**
     * Loads a native express ad into the adView layout, with video muted at start; onDestroy
     * destroys this view if it was created.
     */
    private void showNativeAdmobAd(){
        // Set its video options.
        mAdView = (NativeExpressAdView) findViewById(R.id.adView);
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        mAdView.setVideoOptions(videoOptions);
        mAdView.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading ads here...
        mAdView.loadAd(adRequest);
    }
    /**
     * Builds a native ad from the facebook_id string and loads it asynchronously; all view work
     * happens in onAdLoaded, and load errors leave the container untouched.
     */
    private void showNativeFacebookAd(){
        nativeAd = new NativeAd(this, getResources().getString(R.string.facebook_id));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                // Clearing the container first keeps a repeated load from stacking a second ad
                // layout.
                nativeAdContainer.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(DetailActivity.this);
                // Inflated with the container as parent for layout params but attached by addView
                // on the next line.
                adView_native = (RelativeLayout) inflater.inflate(R.layout.custom_facebook_layout, nativeAdContainer, false);
                nativeAdContainer.addView(adView_native);
                ImageView nativeAdIcon = (ImageView) adView_native.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView_native.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adView_native.findViewById(R.id.native_ad_body);
                com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) adView_native.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = (Button) adView_native.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout lay_ad_choice= (RelativeLayout)adView_native.findViewById(R.id.lay_ad_choice);

                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                // Downloading and setting the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Setting the media view.
                nativeAdMedia.setNativeAd(nativeAd);

                // The AdChoices view is created once and reused if the ad loads again.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(DetailActivity.this, nativeAd, true);
                }
                lay_ad_choice.addView(adChoicesView, 0);

                // Registers the whole inflated ad layout as the clickable area for the ad.
                nativeAd.registerViewForInteraction(adView_native);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    /**
     * Called from onCreate and again after the comment screen returns RESULT_OK. Online, it always
     * fetches fresh data; offline, only an intent of type "app_body" can still show the post,
     * using the JSON it carries.
     */
    private void getDetailData() {
        if (utilities.isNetworkAvailable(DetailActivity.this)) {
            new GetDetail().execute();
        } else {
            if(getIntent().getExtras().getString("type").equals("app_body")){
                try {
                    json = new JSONObject(getIntent().getExtras().getString("data"));
                    initView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // Any other offline launch gets an alert whose Ok button closes the activity,
                // since there is no data to show.
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                builder.setCancelable(true);
                builder.setTitle("Alert!");
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DetailActivity.this.finish();
                    }
                });

                builder.setMessage("Network Connection Required!");

                builder.show();
            }
        }
    }

    /**
     * Rebuilds every data-driven part of the screen from json, including click listeners, adapters
     * and the pager, so it can run again after a refetch. Each getString or getJSONArray throws
     * JSONException when a key is missing, which stops the remaining setup and sends the exception
     * to the caller.
     */
    private void initView() throws JSONException {
        String post_desc = json.getString("post_desc");
        String post_title = json.getString("post_title");
        String post_img = json.getString("post_img");

        // Cleared first so that a second call after a refetch does not append the images twice.
        list_image.clear();
        list_image.add(post_img);

        JSONArray jsonArray = json.getJSONArray("post_additional_images");

        for (int i = 0; i < jsonArray.length(); i++) {
            String url = jsonArray.getString(i);
            list_image.add(url);
        }

        textDetailTitle.setText(post_title);
        textDetailTitle.setSelected(true);
        textDetailTitle.requestFocus();

        String mime = "text/html; charset=UTF-8";

        // post_desc is HTML and is loaded as UTF-8 data with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, post_desc, mime, "UTF-8", null);

        // A language value of "0" selects the two prompt strings written as Unicode escapes; any
        // other value, including the "" default, selects the English prompts.
        if (preferences.getString("language", "").equals("0")) {
            text_emoji.setText("\u0d2e\u0d41\u0d15\u0d33\u0d3f\u0d32\u0d46 \u0d31\u0d46\u0d38\u0d3f\u0d2a\u0d3f  \u0d35\u0d46\u0d1a\u0d4d\u0d1a\u0d4d \u0d2b\u0d41\u0d21\u0d4d\u200c \u0d09\u0d23\u0d4d\u0d1f\u0d3e\u0d15\u0d4d\u0d15\u0d3f\u0d2f\u0d4b?\u0d0e\u0d19\u0d4d\u0d15\u0d3f\u0d32\u0d4d\u200d \u0d07\u0d35\u0d3f\u0d1f\u0d46 \u0d05\u0d2a\u0d4d\u200c\u0d32\u0d4b\u0d21\u0d4d\u200c \u0d1a\u0d46\u0d2f\u0d42..");
            text_add_comment.setText("\u0d31\u0d46\u0d38\u0d3f\u0d2a\u0d3f\u0d2f\u0d46 \u0d15\u0d41\u0d31\u0d3f\u0d1a\u0d4d\u0d1a\u0d41\u0d33\u0d4d\u0d33 \u0d05\u0d2d\u0d3f\u0d2a\u0d4d\u0d30\u0d3e\u0d2f\u0d02 \u0d07\u0d35\u0d3f\u0d1f\u0d46 \u0d15\u0d4d\u0d32\u0d3f\u0d15\u0d4d\u0d15\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d24\u0d4d \u0d05\u0d31\u0d3f\u0d2f\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15");
        }else{
            text_emoji.setText("Did you try this Recipe? Why not share the Image with us? Upload here same..");
            text_add_comment.setText("Click here  post  a comment about this recipe");
        }

        // Skips ingredients that are an empty string or the text "null" (what org.json's getString
        // gives for a JSON null). In that case lay_ingredients keeps whatever visibility it had.
        if(!TextUtils.isEmpty(json.getString("ingredients")) && !json.getString("ingredients").equals("null")) {
            jsonArray_incredients = json.getJSONArray("ingredients");
            if(jsonArray_incredients.length() > 0) {
                lay_ingredients.setVisibility(View.VISIBLE);
                handleIngredient();
            }else{
                lay_ingredients.setVisibility(View.GONE);

            }
        }

        // The comments object must contain both a "text_comments" and a "photo_comments" array.
        JSONObject json_comments = json.getJSONObject("comments");

        jsonArray_text_comments = json_comments.getJSONArray("text_comments");
        // Only the first text comment is previewed here; the whole array goes to the comment
        // screen.
        if(jsonArray_text_comments.length() > 0){
            imageLoader.displayImage(jsonArray_text_comments.getJSONObject(0).getString("user_image"), image_comment_profile, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Falls back to the bundled user_profile drawable when the commenter's image
                    // fails to load.
                    image_comment_profile.setImageDrawable(getResources().getDrawable(R.drawable.user_profile));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            text_comment_name.setText(jsonArray_text_comments.getJSONObject(0).getString("user_name"));
            text_comment_body.setText(jsonArray_text_comments.getJSONObject(0).getString("comment_content"));

            lay_no_comment.setVisibility(View.GONE);
            lay_comment.setVisibility(View.VISIBLE);
        }else{
            lay_no_comment.setVisibility(View.VISIBLE);
            lay_comment.setVisibility(View.GONE);
        }

        // Example: two photo comments give a list of three, the default entry first and then the
        // two comments in server order.
        list_uploaded_photo.clear();
        UploadedPhoto selectPhotoObj = new UploadedPhoto();
        list_uploaded_photo.add(selectPhotoObj);

        JSONArray jsonArray_photo_comments = json_comments.getJSONArray("photo_comments");
        for (int i = 0 ; i < jsonArray_photo_comments.length() ; i++) {
            // This local json shadows the field only inside the loop; it is one photo comment
            // object.
            JSONObject json = jsonArray_photo_comments.getJSONObject(i);

            UploadedPhoto uploadedPhotoObj = new UploadedPhoto(json);

            list_uploaded_photo.add(uploadedPhotoObj);
        }

        twoWayView.setHasFixedSize(true);
        twoWayView.setLongClickable(true);
        // A new adapter is built on each call, so the strip always matches the latest fetch.
        horizontalAdapter = new HorizontalAdapter(DetailActivity.this, list_uploaded_photo);
        twoWayView.setAdapter(horizontalAdapter);

        text_add_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting a comment needs isLogin; otherwise the login dialog gets the fromComment
                // tag, which returns through onActivityResult under toLogin.
                if (preferences.getBoolean("isLogin", false)) {
                    goToComment();
                } else {
                    utilities.errordlg_login(DetailActivity.this,fromComment);
                }
            }
        });

        text_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened for a result; a RESULT_OK return makes onActivityResult fetch the post
                // again, so new comments show up.
                Intent in = new Intent(DetailActivity.this, CommentActivity.class);
                in.putExtra("jsonArray_text_comments", jsonArray_text_comments.toString());
                in.putExtra("post_id", post_id);
                startActivityForResult(in, Constant.DetailAndComment);
            }
        });
        // is_liked "0" shows the unliked icon and the extra like button; any other value is
        // treated as liked and hides that button.
        if(json.getString("is_liked").equals("0")){
            image_like.setVisibility(View.GONE);
            image_unlike.setVisibility(View.VISIBLE);
            lay_like_click.setVisibility(View.VISIBLE);
        }else{
            image_like.setVisibility(View.VISIBLE);
            image_unlike.setVisibility(View.GONE);
            lay_like_click.setVisibility(View.GONE);
        }
        text_like_unlike.setText(json.getString("like_cnt") + " Likes");
        lay_like_unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // is_liked is read at click time, not captured here, so repeated taps
                    // alternate between liking and unliking as setLike and setUnLike update json.
                    if(json.getString("is_liked").equals("0")) {
                        setLike();
                    }else{
                        setUnLike();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        lay_like_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // This button only likes; setLike hides it, and setUnLike shows it again.
                  setLike();
            }
        });

        // Captured once per initView, so the share action uses the URL from the fetch that built
        // these listeners.
        final String shareUrl = json.getString("share_url");
        lay_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, "Share via..."));
            }
        });

        // Swap in a custom scroller to control the page transition speed
        try {
            // Reaches ViewPager's private mScroller field by reflection; any failure is swallowed
            // and the pager keeps its default scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {}

        // A fresh adapter also starts with an empty fragment cache, so pages reflect the new
        // list_image.
        adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Auto-advance starts only when there is more than one image to cycle through.
        if (list_image.size() > 1){
            setmHandler();
        }

        lay_add_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a photo is delegated to the strip's adapter; the null check covers a tap
                // before any adapter exists.
                if(horizontalAdapter != null)
                    horizontalAdapter.addNewPhoto();
            }
        });

        // The author avatar stays hidden unless post_owner_type is "user", in which case an
        // "author" object is required.
        image_profile.setVisibility(View.GONE);
        if(json.getString("post_owner_type").equals("user")) {
           final JSONObject jsonUser = json.getJSONObject("author");
            image_profile.setVisibility(View.VISIBLE);
            imageLoader.displayImage(jsonUser.getString("user_image"), image_profile, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    image_profile.setImageDrawable(getResources().getDrawable(R.drawable.user_profile));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // Passes the author's id, name, email and image to the profile screen; a missing key
            // is caught and nothing opens.
            image_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(DetailActivity.this, ProfileActivity.class);
                        intent.putExtra("user_id",jsonUser.getString("user_id"));
                        intent.putExtra("user_name",jsonUser.getString("user_name"));
                        intent.putExtra("user_email",jsonUser.getString("user_email"));
                        intent.putExtra("user_image",jsonUser.getString("user_image"));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Same launch as the view-all handler, used after a login that started from the comment
     * prompt.
     */
    private void goToComment() {
        Intent in = new Intent(DetailActivity.this, CommentActivity.class);
        in.putExtra("jsonArray_text_comments", jsonArray_text_comments.toString());
        in.putExtra("post_id", post_id);
        startActivityForResult(in, Constant.DetailAndComment);
    }
    /**
     * Offers camera, gallery or cancel. The gallery path first checks storage permissions; if they
     * are missing it only requests them, and onRequestPermissionsResult opens the gallery once
     * they are granted. The camera path is not permission-gated here.
     */
    public void addPhoto(){
        final CharSequence[] options = {"Take Photo", "Choose Photo", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
        builder.setTitle("Choose Image");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    utilities.displayCamera(DetailActivity.this);
                } else if (options[item].equals("Choose Photo")) {
                    if (!hasPermissions()) {
                        setPermission();
                    } else {
                        utilities.displayGallery(DetailActivity.this);
                    }

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    /**
     * Marks the post unliked in json, lowers like_cnt by one, for example "5" becomes "4", and
     * updates the label. It then removes the favourite row and asks App to sync, but only when a
     * network is available.
     */
    private void setUnLike() {
        try {
            json.put("is_liked","0");
            json.put("like_cnt", String.valueOf(Integer.valueOf(json.getString("like_cnt")) - 1));
            text_like_unlike.setText(json.getString("like_cnt") + " Likes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lay_like_click.setVisibility(View.VISIBLE);
        image_unlike.setVisibility(View.VISIBLE);
        image_like.setVisibility(View.GONE);
        mySQLiteHelper.removeFavData(post_id);
        if(utilities.isNetworkAvailable(DetailActivity.this))
            ((App)getApplicationContext()).SyncFavData();
    }
    /**
     * The json updates come before insertFavData, so the stored snapshot already says is_liked "1"
     * and has the raised count, for example "4" becoming "5". App's sync is requested only when a
     * network is available.
     */
    private void setLike() {
        try {
            json.put("is_liked","1");
            json.put("like_cnt", String.valueOf(Integer.valueOf(json.getString("like_cnt")) + 1));
            text_like_unlike.setText(json.getString("like_cnt") + " Likes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lay_like_click.setVisibility(View.GONE);
        image_unlike.setVisibility(View.GONE);
        image_like.setVisibility(View.VISIBLE);
        mySQLiteHelper.insertFavData(post_id,json.toString());
        if(utilities.isNetworkAvailable(DetailActivity.this))
            ((App)getApplicationContext()).SyncFavData();
    }
    /**
     * Draws one row per ingredient, with an add or remove cart icon depending on whether that
     * ingredient is already stored for this post. Each tap toggles the ingredient in the database
     * and then calls handleIngredient again, which clears and redraws every row so the icons match
     * the stored state.
     */
    private void handleIngredient() throws JSONException {
        lay_add_ingredients.removeAllViews();
        for (int i = 0 ; i < jsonArray_incredients.length() ; i++){
            // Inflated without a parent, because the row is added to lay_add_ingredients at the
            // end of the loop.
            View view = layoutInflater.inflate(R.layout.item_ingredients,null);
            ImageView image_ingredient_cart = (ImageView)view.findViewById(R.id.image_ingredient_cart);
            TextView text_ingredient_name = (TextView)view.findViewById(R.id.text_ingredient_name);
            // This local lay_ingredients is the row's own clickable layout and shadows the field
            // of the same name.
            LinearLayout lay_ingredients = (LinearLayout)view.findViewById(R.id.lay_ingredients);

            final String name = (String) jsonArray_incredients.get(i);
            text_ingredient_name.setText(name);

            if (!mySQLiteHelper.IsExistIngData(post_id, name)) {
                image_ingredient_cart.setImageDrawable(getResources().getDrawable(R.drawable.add_cart));
            } else {
                image_ingredient_cart.setImageDrawable(getResources().getDrawable(R.drawable.remove_cart));
            }

            lay_ingredients.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!mySQLiteHelper.IsExistIngData(post_id, name)) {
                            // The post's shopping entry, a snapshot of json, is created only on
                            // the first ingredient added for this post.
                            if (!mySQLiteHelper.IsExistShopData(post_id)) {
                                mySQLiteHelper.insertShopData(post_id, json.toString());
                            }
                            mySQLiteHelper.insertIngData(post_id, name, "0");
                            Toast.makeText(DetailActivity.this, "The ingredient was add into shopping list", Toast.LENGTH_SHORT).show();
                        }else{
                            mySQLiteHelper.removeIngData(post_id,name);
                            // Example: with ingredients [a, b] both in the cart, removing a leaves
                            // b, so the shopping entry stays; removing b afterwards finds none
                            // left and removes the entry.
                            boolean anyIngredientLeft = false;
                            for (int j = 0 ; j < jsonArray_incredients.length() ; j++){
                                if(mySQLiteHelper.IsExistIngData(post_id, (String) jsonArray_incredients.get(j))){
                                    anyIngredientLeft = true;
                                }
                            }
                        if(!anyIngredientLeft){
                            mySQLiteHelper.removeShopData(post_id);
                        }
                            Toast.makeText(DetailActivity.this, "The ingredient was removed from shopping list", Toast.LENGTH_SHORT).show();
                        }
                        handleIngredient();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            lay_add_ingredients.addView(view);
        }
    }
    /**
     * Stops any pending page turn on the old handler, then creates a handler tied weakly to this
     * activity and schedules the first NEXT_PAGE five seconds out.
     */
    public void setmHandler() {
        if (mHandler != null)
            mHandler.removeMessages(MainHandler.NEXT_PAGE);
        mHandler = new MainHandler(DetailActivity.this);
        mHandler.removeMessages(MainHandler.NEXT_PAGE);
        mHandler.sendEmptyMessageDelayed(MainHandler.NEXT_PAGE, 5000);
    }

    /**
     * The isShowing guard lets tasks call this back to back without showing the dialog twice.
     */
    private void showProgressDialog() {
        if (dialog.isShowing()) {
            return;
        }

        dialog.show();
        // Set after show(), so it replaces the layout the ProgressDialog puts in place when it is
        // first shown.
        dialog.setContentView(R.layout.dialog_loading);
    }
    private void hideProgressDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * Example with three images: the index goes 0, 1, 2, 0, and so on. Each call schedules the
     * next NEXT_PAGE, so this method and MainHandler form a loop that runs every five seconds
     * until onDestroy removes the messages.
     */
    public void gotoNextPage() {
        if (list_image.size() > 1) {
            currentPageIdx++;
            currentPageIdx = currentPageIdx % list_image.size();
            viewPager.setCurrentItem(currentPageIdx, true);

            mHandler.sendEmptyMessageDelayed(MainHandler.NEXT_PAGE, 5000);
        }
    }
    /**
     * Fetches the post detail. doInBackground returns null when building the request or the
     * network call fails, and onPostExecute treats null, empty or non-OK responses as a failure
     * toast.
     */
    private class GetDetail extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The device's ANDROID_ID is sent as device_key with the request.
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String responseString = null;
            PostData postData = new PostData(getApplicationContext());
            String url_str = "https://cookbackend.example/cook/api/main/index";

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("method", "get_post_detail");
                jsonObj.put("post_id", post_id);
                jsonObj.put("device_key", android_id);
                jsonObj.put("api_version", "3");

                URL url = new URL(url_str);

                responseString = postData.JSON_POST(url, jsonObj);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();

            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);

                    // result is compared case-insensitively. A JSONException thrown inside
                    // initView also lands in the catch below, so the toast can appear over a
                    // partly built screen.
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        json = jsonObject.getJSONObject("data");
                        initView();
                    }else {
                        if(jsonObject.has("message")){
                            Toast.makeText(DetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(DetailActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DetailActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(DetailActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.DetailAndComment) {
                getDetailData();
            }else if (requestCode == utilities.REQUEST_GALLERY || requestCode == 50+utilities.REQUEST_GALLERY) {
                try {
                    utilities.mSelectedFile = utilities.getRealPathFromURI(this,data.getData());
                    if (!TextUtils.isEmpty(utilities.mSelectedFile)) {
                        utilities.call_crop(this);
                    } else {
                        Toast.makeText(this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == utilities.REQUEST_CAMERA) {
                // The camera screen returns the captured file's path as a string extra instead of
                // a URI.
                utilities.mSelectedFile = data.getStringExtra("com.sandrios.sandriosCamera.camera_video_file_path");
                if (!TextUtils.isEmpty(utilities.mSelectedFile)) {
                    utilities.call_crop(this);
                } else {
                    Toast.makeText(this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 203) {
                // Result of the crop screen
                File croped = new File(utilities.strCropedFilePath);
                // Compression starts only for a cropped file that exists and is not empty. Crop
                // state is reset either way so the next pick starts clean.
                if(croped.exists() && croped.length()>0){
                    new convertCompressBitmapToStr().execute();
                }
                utilities.isCropSelected = false;
                utilities.mSelectedFile = "";
            }else if (requestCode == utilities.toLogin) {
                // The "from" extra names the action that asked for login, and that action is
                // resumed here.
                String from = data.getExtras().getString("from");
                if(!TextUtils.isEmpty(from) && from.equals(fromComment)){
                    goToComment();
                }else if(!TextUtils.isEmpty(from) && from.equals(fromPhoto)){
                addPhoto();
                }
            }
        }else {
            // On a cancelled or failed result, a crop output that was already created is deleted
            // and the shared crop state is reset.
            if (utilities.isCropSelected && !TextUtils.isEmpty(utilities.strCropedFilePath) ) {
                File file = new File(utilities.strCropedFilePath);
                if (file.exists() && file.delete()) {
                    Log.d("CropImage", "Created File Removed!");
                }
                utilities.isCropSelected = false;
                utilities.strCropedFilePath= "";
            }
        }
    }
    /**
     * Second upload stage: runs only after file_url has been set from the file-upload response.
     */
    private void uploadToServer() {
        if (utilities.isNetworkAvailable(this)) {
            new AddPhoto().execute();
        } else {
            utilities.errordlg_network(this);
        }
    }
    /**
     * Posts a photo comment pointing at file_url for the logged-in userId. Success only shows a
     * toast; the photo strip is not refreshed here.
     */
    private class AddPhoto extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String responseString = null;
            PostData postData = new PostData(getApplicationContext());
            String url_str = "https://cookbackend.example/cook/api/main/index";

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("method", "comment_post");
                jsonObj.put("user_id", preferences.getString("userId",""));
                jsonObj.put("post_id", post_id);
                jsonObj.put("comment_type", "photo");
                jsonObj.put("comment_content", file_url);
                jsonObj.put("comment_is_approved", "0");
                jsonObj.put("api_version", "3");

                URL url = new URL(url_str);

                responseString = postData.JSON_POST(url, jsonObj);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            hideProgressDialog();

            if (!TextUtils.isEmpty(result)) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        Toast.makeText(DetailActivity.this, "Successfully Submitted A Photo", Toast.LENGTH_SHORT).show();
                    } else {
                        if(jsonObject.has("message")){
                            Toast.makeText(DetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(DetailActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DetailActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(DetailActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setPermission() {
        ActivityCompat.requestPermissions(DetailActivity.this, permissions, utilities.MY_PERMISSIONS_REQUEST);
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true. Otherwise it returns
     * false at the first permission not granted.
     */
    public boolean hasPermissions() {
        int res = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perms : permissions) {
                res = ActivityCompat.checkSelfPermission(this, perms);
                if (res != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == utilities.MY_PERMISSIONS_REQUEST) {
            String permission_status = "";
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                permission_status += "READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE";
            }
            if (!(grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                if (TextUtils.isEmpty(permission_status)) {
                    permission_status += "READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE";
                } else {
                    permission_status += " ,READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE";
                }
            }
            if (!TextUtils.isEmpty(permission_status)) {
                return;
            }
            utilities.displayGallery(DetailActivity.this);
        }
    }

    /**
     * Compresses the cropped image to a JPEG no larger than 640x480 in the app's photos folder on
     * external storage, renames it, deletes the crop and returns the new path, or "" if
     * compression or renaming fails. onPostExecute then uploads that file and, on success, chains
     * to uploadToServer.
     */
    private class convertCompressBitmapToStr extends AsyncTask<Void, Void, String> {
        private Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            String strImagePath = "";

            try {
                File original = new File(utilities.strCropedFilePath);
                File destination = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + utilities.photosFolder + File.separator);

                File compressedImage = new Compressor(DetailActivity.this)
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(destination.getAbsolutePath()+"/")
                        .compressToFile(original);

                if(compressedImage.exists() && compressedImage.length()>0){

                    Random generator = new Random();
                    int n = 99999;
                    // n is drawn from 0 to 99998 and inserted into the file name.
                    n = generator.nextInt(n);

                    // Each ":" in the name is replaced by n plus "_": for example "img:01.jpg"
                    // with n = 42 becomes "img42_01.jpg". A name with no ":" stays the same.
                    String  imageFileName = compressedImage.getName().replace(":",String.valueOf(n)+"_");
                    File destImgFile = new File(compressedImage.getParent(), imageFileName);
                    if( compressedImage.renameTo( destImgFile ) ) {
                        strImagePath = destImgFile.getAbsolutePath();
                        bitmap = BitmapFactory.decodeFile(strImagePath);
                    }
                    if(original.exists() && original.length()>0){
                        original.delete();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return strImagePath;
        }

        @Override
        protected void onPostExecute(String _imagePath) {
            DetailActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (utilities.isNetworkAvailable(DetailActivity.this)) {
                        // The progress dialog shown in onPreExecute stays up through the file
                        // upload and is hidden in the callback; on success AddPhoto shows it again
                        // for the comment post.
                        new UploadPhotoTask(DetailActivity.this, new AnyTaskCallback() {
                            @Override
                            public void onResult(boolean success, Object result) {
                                hideProgressDialog();
                                if (success) {
                                    try {
                                        JSONObject json = new JSONObject((String) result);
                                        if (json.getString("result").equalsIgnoreCase("OK")) {
                                            // file_upload_path must be in an OK response; it
                                            // becomes file_url for the comment post.
                                            file_url = json.getString("file_upload_path");
                                            uploadToServer();
                                        } else {
                                            hideProgressDialog();
                                            if (json.has("message")) {
                                                Toast.makeText(DetailActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                                            } else {

                                                Toast.makeText(DetailActivity.this, getResources().getString(R.string.error_file_upload), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hideProgressDialog();
                                        Toast.makeText(DetailActivity.this, getResources().getString(R.string.error_file_upload), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    hideProgressDialog();
                                    String strError = (String) result;

                                    if (TextUtils.isEmpty(strError)) {
                                        Toast.makeText(DetailActivity.this, getResources().getString(R.string.error_file_upload), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(DetailActivity.this, strError, Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        }, _imagePath).execute("");

                    } else {
                        hideProgressDialog();
                        utilities.errordlg_network(DetailActivity.this);
                    }
                }
            });
            // Cleared once the upload has been started, so a later crop does not reuse this path.
            utilities.strCropedFilePath = "";
        }
    }
    /**
     * Rotates the image at path upright with modifyOrientation, saves it with fileSave, then
     * starts the crop screen with the saved file; a null or empty result shows the not-found
     * toast.
     */
    private class SaveImageAsync extends AsyncTask<Void, Void, String> {
        String path;

        SaveImageAsync(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Bitmap bitmap;
            try {
                bitmap = utilities.modifyOrientation(path);
                return utilities.fileSave(bitmap, DetailActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String selectedFile) {
            hideProgressDialog();
            utilities.mSelectedFile = selectedFile;
            if (!TextUtils.isEmpty(utilities.mSelectedFile)) {
                utilities.call_crop(DetailActivity.this);
            } else {
                Toast.makeText(DetailActivity.this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Static, and it holds the activity only weakly, so pending page-turn messages do not keep a
     * finished activity in memory; messages arriving after it is collected are dropped.
     */
    private static class MainHandler extends Handler {
        public static final int NEXT_PAGE = 0x0;

        private WeakReference<Activity> mWeakActivity;

        public MainHandler(Activity activity) {
            mWeakActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity curActivity = mWeakActivity.get();
            if (curActivity == null) return;

            switch (msg.what) {
                case NEXT_PAGE:
                    ((DetailActivity)curActivity).gotoNextPage();
                    break;
            }
        }
    }
    /**
     * Caches one fragment per position in fragmentMap, so getItem returns the same fragment for a
     * position each time it is asked. The page count follows list_image.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

        PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (fragmentMap.containsKey(position)) {
                fragment = fragmentMap.get(position);
            } else {
                fragment = ImagePageFragment.create(list_image.get(position));
                fragmentMap.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return list_image.size();
        }

    }
    /**
     * Removing all handler messages stops the page-turn loop from calling gotoNextPage on a
     * destroyed activity. The static handler is set to null, both ad objects are destroyed if they
     * were created, and the receiver from onCreate is unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( mHandler != null ){
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;

        if (mAdView != null) {
            mAdView.destroy();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }
        unregisterReceiver(broadcast);
    }
    /**
     * Handles three notification types from the "type" extra. "alert_post" shows a dialog that can
     * open that post, "alert_images" opens the image screen directly, and "alert_message" only
     * shows a dialog; an empty or unknown type is ignored.
     */
    class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(Constant.BroadCastNotification)) {
                String msg = intent.getExtras().getString("body");
                String title = intent.getExtras().getString("title");
                String type = intent.getExtras().getString("type");

                if(!TextUtils.isEmpty(type)){
                    if(type.equals("alert_post")) {
                        // This local post_id is the notification's post and shadows the field.
                        final String post_id = intent.getExtras().getString("post_id");
                        new AlertDialog.Builder(context).setMessage(msg).setTitle(title).setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                if (utilities.isNetworkAvailable(context)) {
                                    // The new DetailActivity gets type "notification", which the
                                    // offline branch of getDetailData treats as needing a network.
                                    // This activity finishes first, so the two do not stack.
                                    Intent in = new Intent(DetailActivity.this,DetailActivity.class);
                                    in.putExtra("type","notification");
                                    in.putExtra("post_id", post_id);
                                    finish();
                                    startActivity(in);
                                } else {
                                    utilities.errordlg_network(context);
                                }
                            }
                        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
                    }  else if(type.equals("alert_images")){
                        String image_list = intent.getExtras().getString("image_list");
                        Intent in = new Intent(DetailActivity.this,NotificationImagesActivity.class);
                        in.putExtra("image_list", image_list);
                        in.putExtra("body", msg);
                        in.putExtra("title", title);
                        startActivity(in);
                    } else if(type.equals("alert_message")){
                        new AlertDialog.Builder(context).setMessage(msg).setTitle(title).setCancelable(true)
                                .setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            }
        }
    }

}
