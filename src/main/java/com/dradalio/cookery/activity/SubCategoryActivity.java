/*
 * Shows one main category's recipes split into subcategory tabs. onCreate reads the serialized
 * MainCategory extra, sizes the tab strip and starts GetCategoryPosts, which sends a JSON request
 * off the main thread and then, back on it, builds a horizontal row of tabs headed by a synthetic
 * "All" entry. Each tab scrolls itself to the screen centre and calls switchContent, which puts a
 * SubPagerFragment for that entry into content_frame. listSubCategories is shared state whose
 * indexes must match the tab order, and a receiver registered for the activity's whole life turns
 * notification broadcasts into dialogs or new screens.
 */
package com.dradalio.cookery.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dradalio.cookery.R;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.fragment.SubPagerFragment;
import com.dradalio.cookery.model.MainCategory;
import com.dradalio.cookery.model.SubCategory;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryActivity extends AppCompatActivity {

    LayoutInflater inflater;
    RelativeLayout layBack;
    LinearLayout layHScrollBody;
    HorizontalScrollView hScrollView;
    FrameLayout content_frame;
    /**
     * Left and right padding of the tab strip in pixels, computed once in onCreate from the screen
     * width.
     */
    int sidePadding;
    float density;
    Display display;
    DisplayMetrics outMetrics;
    /**
     * Picks the subcategory id the request sends; 0 sends an empty subcat_id instead of indexing
     * listSubCategories, so the first request works while the list is still empty.
     */
    int pageNumber = 0;
    /**
     * Non-cancelable loading dialog used by showProgressDialog and hideProgressDialog; it is
     * public, so code outside this class can reach it too.
     */
    public ProgressDialog dialog;
    MainCategory mainCategory;
    TextView textCategoryTitle;
    /**
     * After a parsed response, index 0 holds the synthetic "All" entry and index k+1 holds the
     * k-th server subcategory, the same order as the tabs, which switchContent relies on.
     */
    ArrayList<SubCategory> listSubCategories = new ArrayList<>();
    AdView adView;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    BroadcastReceiver broadcast = new Broadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory);
        // Adds this activity to the shared list held by utilities.
        utilities.activity_array.add(this);

        // Registered here and unregistered in onDestroy, so notifications are handled for as long
        // as the activity exists, not only while it is in front.
        registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));
        ((App)getApplication()).showAd(SubCategoryActivity.this, "adMobBanner", adView = (AdView) findViewById(R.id.adView), null);
        inflater = getLayoutInflater();

        dialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        // Both cancel paths are off, so back presses and outside taps cannot close the loading
        // dialog; only hideProgressDialog does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The launching intent must carry extras with a serializable "mainCategory"; the title,
        // the request and the "All" entry all read it.
        mainCategory = (MainCategory) getIntent().getExtras().getSerializable("mainCategory");

        layBack = (RelativeLayout) findViewById(R.id.layBack);
        textCategoryTitle = (TextView) findViewById(R.id.textCategoryTitle);
        layHScrollBody = (LinearLayout) findViewById(R.id.layHScrollBody);
        hScrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
        content_frame = (FrameLayout) findViewById(R.id.content_frame);
        display = getWindowManager().getDefaultDisplay();
        outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;
        // Integer pixels left after a 212dp wide block, halved for each side; for example 1080px
        // wide at density 3 gives (1080 - 636) / 2 = 222.
        sidePadding = (int) (outMetrics.widthPixels - density * 212) / 2;

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textCategoryTitle.setText(mainCategory.getCat_name());
        // Selecting the title is what lets a TextView set to marquee ellipsizing scroll its text.
        textCategoryTitle.setSelected(true);
        textCategoryTitle.requestFocus();

        getCategoryPosts();

        adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();

        // A true "trending" extra hides the tab strip; the content is still loaded and shown the
        // same way.
        if(getIntent().getExtras().getBoolean("trending")) {
            hScrollView.setVisibility(View.GONE);
        }else {
            hScrollView.setVisibility(View.VISIBLE);
        }

        interstitialByPosition();
    }

    private void interstitialByPosition() {
        // The interstitial is skipped for positions 1, 4, 7 and so on; a missing "position" reads
        // as 0, so an ad is requested.
        if(getIntent().getExtras().getInt("position") % 3 != 1) {
            ((App)getApplication()).showAd(SubCategoryActivity.this, "interstitial", null, null);
        }
    }

    public void getCategoryPosts() {
        // Without a network the request is never started, the loading dialog never appears, and
        // only the error dialog shows.
        if(utilities.isNetworkAvailable(SubCategoryActivity.this)) {
            new GetCategoryPosts().execute();
        } else {
            utilities.errordlg_network(SubCategoryActivity.this);
        }
    }

    public void switchContent(int pageNumber) {
        try {
            final FragmentManager fm = getSupportFragmentManager();
            // pageNumber must be a valid index into listSubCategories, so this works only after
            // onPostExecute has filled the list; 0 gives the "All" fragment with an empty
            // subcat_id.
            Fragment newContent = SubPagerFragment.create(listSubCategories.get(pageNumber).getSubcat_id(), listSubCategories.get(pageNumber).getCategory_id());
            FragmentTransaction transaction = fm.beginTransaction();
            // commitAllowingStateLoss lets the swap go through even after the activity state has
            // been saved; an IllegalStateException from the transaction is only logged.
            transaction.replace(R.id.content_frame, newContent).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private class GetCategoryPosts extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The device's ANDROID_ID is sent as device_key with every request.
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            PostData post = new PostData(getApplicationContext());
            JSONObject jsonobjSend = new JSONObject();
            try {
                jsonobjSend.put("method", "get_category_posts");
                jsonobjSend.put("cat_id", mainCategory.getCat_id());
                if (pageNumber == 0) {
                    jsonobjSend.put("subcat_id", "");
                } else {
                    jsonobjSend.put("subcat_id", listSubCategories.get(pageNumber).getSubcat_id());
                }
                jsonobjSend.put("search_key", "");
                // A single first page of up to 30 posts is asked for; numbers are sent as strings.
                jsonobjSend.put("page_num", "0");
                jsonobjSend.put("cnt_per_page", String.valueOf(30));
                jsonobjSend.put("is_video", "0");
                jsonobjSend.put("device_key", android_id);
                // Language comes from private preferences named after the app name, defaulting to
                // an empty string when none is stored.
                jsonobjSend.put("language", getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getString("language", ""));
                jsonobjSend.put("api_version", "3");
                // Returns the raw response body; on a JSON or IO exception the method falls
                // through and returns null, which onPostExecute treats as a failure.
                return post.JSON_POST(new URL("https://recipes-api.example/cook/api/main/index"), jsonobjSend);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // TextUtils.isEmpty is true for both null and "", so a failed or empty response goes
            // to the generic failure toast.
            if(!TextUtils.isEmpty(res)) {
                try {
                    JSONObject jsonRoot = new JSONObject(res);
                    // Only a "result" of "OK", in any letter case, counts as success; anything
                    // else hides the dialog and shows the server's "message" if present.
                    if (jsonRoot.has("result") && jsonRoot.getString("result").equalsIgnoreCase("OK")) {
                        JSONObject jsonData = jsonRoot.getJSONObject("data");
                        listSubCategories.clear();
                        JSONArray jsonSubCategoryData = jsonData.getJSONArray("subcat_data");
                        // The synthetic "All" entry carries the main category id and an empty
                        // subcat_id, so its fragment covers the whole category.
                        SubCategory allCategory = new SubCategory();
                        allCategory.setCategory_id(mainCategory.getCat_id());
                        allCategory.setSubcat_id("");
                        allCategory.setSubcat_name("All");
                        listSubCategories.add(allCategory);
                        final View topItem = inflater.inflate(R.layout.item_top_subcategory, null);
                        ((TextView) topItem.findViewById(R.id.itemText)).setText(allCategory.getSubcat_name());
                        layHScrollBody.addView(topItem);
                        // Only the left side is padded at first, so the first tab can be scrolled
                        // to the centre.
                        layHScrollBody.setPadding(sidePadding, 0, 0, 0);
                        RelativeLayout layItem = (RelativeLayout) topItem.findViewById(R.id.itemLay);
                        layItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Scroll offset that centres the tab: with left 600, screen 1080
                                // and width 200 it gives 600 - 540 + 100 = 160.
                                int x = topItem.getLeft() - outMetrics.widthPixels / 2 + topItem.getWidth() / 2;
                                hScrollView.smoothScrollTo(x, 0);
                                switchContent(0);
                            }
                        });

                        for (int i = 0; i < jsonSubCategoryData.length(); i++) {
                            SubCategory subCategory = new SubCategory(jsonSubCategoryData.getJSONObject(i));
                            listSubCategories.add(subCategory);
                            final View itemView = inflater.inflate(R.layout.item_top_subcategory, null);
                            ((TextView) itemView.findViewById(R.id.itemText)).setText(subCategory.getSubcat_name());
                            layHScrollBody.addView(itemView);
                            // j is a final copy of the loop index for the listener, and j + 1
                            // skips the "All" entry at index 0 of listSubCategories.
                            final int j = i;
                            RelativeLayout layItem2 = (RelativeLayout) itemView.findViewById(R.id.itemLay);
                            layItem2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int x = itemView.getLeft() - outMetrics.widthPixels / 2 + itemView.getWidth() / 2;
                                    hScrollView.smoothScrollTo(x, 0);
                                    switchContent(j + 1);
                                }
                            });
                        }

                        // The right padding is added only when at least one real subcategory
                        // exists, so the last tab can also reach the centre.
                        if (listSubCategories.size() > 1) {
                            layHScrollBody.setPadding(sidePadding, 0, sidePadding, 0);
                        }

                        // Shows the "All" fragment as soon as the tabs are built; this success
                        // path does not dismiss the loading dialog itself.
                        switchContent(0);
                    } else {
                        hideProgressDialog();
                        if (jsonRoot.has("message")) {
                            Toast.makeText(SubCategoryActivity.this, jsonRoot.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SubCategoryActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(SubCategoryActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                hideProgressDialog();
                Toast.makeText(SubCategoryActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showProgressDialog() {
        // Returns early when the dialog is already up, so repeated calls never show it twice.
        if( dialog.isShowing() ) {
            return;
        }
        dialog.show();
        // The custom layout is set after show(), once the dialog has created its window content,
        // and replaces the default spinner view.
        dialog.setContentView(R.layout.dialog_loading);
    }

    public void hideProgressDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    class Broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Only the notification action is handled; the extras are read by key, and an empty or
            // unknown "type" does nothing.
            if( intent.getAction().equals(Constant.BroadCastNotification) ) {
                String body = intent.getExtras().getString("body");
                String title = intent.getExtras().getString("title");
                String notification_type = intent.getExtras().getString("type");
                if(!TextUtils.isEmpty(notification_type)) {
                    if (notification_type.equals("alert_post")) {

                        // An "alert_post" asks first; "View" opens DetailActivity for that post_id
                        // only when a network is available, otherwise it shows the network error
                        // dialog.
                        final String post_id = intent.getExtras().getString("post_id");
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (utilities.isNetworkAvailable(context)) {
                                            Intent intent = new Intent(SubCategoryActivity.this, DetailActivity.class);
                                            intent.putExtra("type", "notification");
                                            intent.putExtra("post_id", post_id);
                                            startActivity(intent);
                                        } else {
                                            utilities.errordlg_network(context);
                                        }
                                    }
                                })
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else if (notification_type.equals("alert_images")) {
                        // An "alert_images" notification opens NotificationImagesActivity at once,
                        // passing the image list, body and title along unchanged.
                        String image_list = intent.getExtras().getString("image_list");
                        Intent intentNoti = new Intent(SubCategoryActivity.this, NotificationImagesActivity.class);
                        intentNoti.putExtra("image_list", image_list);
                        intentNoti.putExtra("body", body);
                        intentNoti.putExtra("title", title);
                        startActivity(intentNoti);
                    } else if (notification_type.equals("alert_message")) {
                        // An "alert_message" notification only shows its text in a dialog with one
                        // dismiss button.
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the ad objects are destroyed only if they were
        // set.
        unregisterReceiver(broadcast);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
    }
}
