/*
 * Builds the home screen's list of main categories and keeps a copy of them in SQLite for offline
 * use. When the activity is ready, goToMain sets the top bar and bottom banner ad. Online, it runs
 * GetAllCategory, which replaces the SQLite copy with the server's list. Offline, it rebuilds the
 * list from the stored JSON rows. In both cases each category passes through InitItemView, which
 * appends a clickable item to layMainLay that opens SubCategoryActivity. Separately, onResume may
 * open the activity's side menu after a short delay; a flag and a counter in shared preferences
 * limit how often this happens.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fmsirvent.ParallaxEverywhere.PEWImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.activity.SubCategoryActivity;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.model.MainCategory;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCategoryFragment extends Fragment {

    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    private LinearLayout layMainLay;
    /**
     * Preferences file named by the app_name string; onResume and GetAllCategory both write to it
     * through the one shared editor, committing after each change.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Holds each category as a raw JSON string: GetAllCategory writes the rows and the offline
     * branch of goToMain reads them.
     */
    private MySQLiteHelper mySQLiteHelper;
    private ProgressDialog dialog;

    private RelativeLayout layBottomAdView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cannot be cancelled by back or outside touch, so it stays up until hideProgressDialog
        // runs from onPostExecute.
        dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        layoutInflater = getActivity().getLayoutInflater();
        imageLoader = ImageLoader.getInstance();

        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = preferences.edit();

        mySQLiteHelper = new MySQLiteHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_category, container, false);

        layMainLay = (LinearLayout) view.findViewById(R.id.layMainLay);
        layBottomAdView = (RelativeLayout) view.findViewById(R.id.layBottomAdView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it casts getActivity() to
        // MainCategoryActivity and needs layMainLay and layBottomAdView, which onCreateView has
        // already bound.
        goToMain();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The default is true, so the menu check runs on every resume until "leftShow" is stored
        // as false.
        if (preferences.getBoolean("leftShow", true)) {
            // The 350 ms delay means the fragment may be detached or the menu not yet built when
            // run() fires, hence the null checks on the activity and its menu.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && ((MainCategoryActivity) getActivity()).menu != null) {
                        // Example: with leftCount 0 and a limit above 0, the menu opens, leftShow
                        // becomes false and leftCount becomes 1. Later resumes then skip the whole
                        // block, because leftShow is false.
                        if (preferences.getInt("leftCount", 0) < Constant.maxLeftCount) {
                            ((MainCategoryActivity) getActivity()).menu.showMenu();
                            editor.putBoolean("leftShow", false);
                            editor.putInt("leftCount", preferences.getInt("leftCount", 0) + 1);
                            editor.commit();
                        }
                    }
                }
            }, 350);
        }
    }

    public void goToMain() {
        // Shared static state: MyRecipesFragment loads its data only when isGoFragFeatures is
        // true, and fragmentNumber 1 marks this screen as the current one.
        Constant.isGoFragFeatures = true;
        Constant.fragmentNumber = 1;

        ((MainCategoryActivity) getActivity()).text_top_bar.setText("Home");
        ((MainCategoryActivity) getActivity()).initTopRight();

        ((App) getActivity().getApplication()).showAd(getActivity(), "facebookBanner", null, layBottomAdView);

        if (utilities.isNetworkAvailable(getActivity())) {
            // When online, the server is always queried; the SQLite copy is read only when there
            // is no network.
            new GetAllCategory().execute();
        } else {
            // Clearing first keeps repeated calls from stacking duplicate items.
            layMainLay.removeAllViews();

            // Each stored row is parsed on its own, so a malformed row is skipped but i still
            // advances. The position handed on is therefore the row's cache index, not the number
            // of views added so far.
            for (int i = 0; i < mySQLiteHelper.getMainCategory().size(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(mySQLiteHelper.getMainCategory().get(i));
                    MainCategory mainCategory = new MainCategory(jsonObject);

                    InitItemView(mainCategory, i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void InitItemView(final MainCategory mainCategory, final int position) {
        View view = layoutInflater.inflate(R.layout.item_main_category, null);

        PEWImageView imageMainCategoryPEWImageView = (PEWImageView) view.findViewById(R.id.imageMainCategoryPEWImageView);
        TextView textView = (TextView) view.findViewById(R.id.textMainCategoryText);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.itemLay);

        imageMainCategoryPEWImageView.setVisibility(View.VISIBLE);

        // Category id "0" is the trending entry: no title, blinking overlay
        if (mainCategory.getCat_id().equals("0")) {
            // ARGB colours: a translucent white overlay marks the trending item, while normal
            // items get a faint dark tint behind their title.
            layout.setBackgroundColor(0x77ffffff);

            textView.setVisibility(View.GONE);

            // Fades from fully opaque to transparent over 500 ms, then reverses, repeating
            // forever, so the overlay blinks with a one-second full cycle.
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setDuration(500);
            layout.setAnimation(anim);
        } else {
            layout.setBackgroundColor(0x22000000);

            textView.setText(mainCategory.getCat_name());
            textView.setVisibility(View.VISIBLE);
        }

        // Scale type is chosen only after the bitmap arrives. Start, failure and cancel are
        // ignored, so the view keeps whatever the loader shows in those cases.
        imageLoader.displayImage(mainCategory.getCat_img(), imageMainCategoryPEWImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Compares height/width ratios. Example: image 400x300 gives 0.75 and view
                // 1000x500 gives 0.5; since 0.75 is not below 0.5, CENTER_CROP is used. An image
                // of 1000x200 gives 0.2, which is below 0.5, so FIT_XY stretches it to fill.
                float imageWidth = bitmap.getWidth();
                float imageHeight = bitmap.getHeight();
                float imageAspectRatio = imageHeight / imageWidth;

                float viewWidth = imageMainCategoryPEWImageView.getWidth();
                float viewHeight = imageMainCategoryPEWImageView.getHeight();
                float cropAspectRatio = viewHeight / viewWidth;

                if (imageAspectRatio < cropAspectRatio) {
                    imageMainCategoryPEWImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    imageMainCategoryPEWImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SubCategoryActivity.class);

                // The item whose id is "0" opens the sub-category screen in trending mode; every
                // other id opens it normally.
                if (mainCategory.getCat_id().equals("0")) {
                    intent.putExtra("trending", true);
                } else {
                    intent.putExtra("trending", false);
                }

                intent.putExtra("mainCategory", mainCategory);
                // Passes the index given to InitItemView, which is the category's index in the
                // server array or the cache.
                intent.putExtra("position", position);

                startActivity(intent);
            }
        });

        layMainLay.addView(view);
    }

    /**
     * Posts the category request off the UI thread and returns the raw response, or null when
     * building the JSON or the network call throws.
     */
    private class GetAllCategory extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            PostData postData = new PostData(getActivity());
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("method", "get_all_categories");
                // Sends an empty language when none has been stored.
                jsonObject.put("language", preferences.getString("language", ""));
                jsonObject.put("api_version", "3");

                URL url = new URL("https://cookery-backend.example/cook/api/main/index");
                return postData.JSON_POST(url, jsonObject);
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
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            // The dialog is hidden before this check, so a detached fragment never leaves it
            // showing.
            if (getActivity() == null) return;

            if (!TextUtils.isEmpty(response)) {
                // Existing items are removed only when a non-empty response arrives; on network
                // failure the previous list stays on screen.
                layMainLay.removeAllViews();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // The cache is wiped and rewritten row by row, in the same JSON form that
                        // the offline branch of goToMain parses.
                        mySQLiteHelper.removeMainData();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            mySQLiteHelper.insertMainData(jsonArray.getJSONObject(i).toString());

                            MainCategory mainCategory = new MainCategory(jsonArray.getJSONObject(i));

                            InitItemView(mainCategory, i);
                        }

                        // If "setting" or "app_version" is missing, the JSONException goes to the
                        // catch block. A failure toast then shows, even though the items were
                        // already added and cached.
                        JSONObject appSettingJsonObject = jsonObject.getJSONObject("setting");
                        editor.putString("whats_app_number", appSettingJsonObject.getString("whats_app_number"));
                        editor.commit();

                        // Any app_version string other than "1" asks the activity to show its
                        // update dialog.
                        if (!jsonObject.getString("app_version").equals("1")) {
                            ((MainCategoryActivity) getActivity()).showUpdateDialog();
                        }

                    } else if (jsonObject.has("message")) {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showProgressDialog() {
        // Returns early if the dialog is already up, so a second request never calls show again.
        // setContentView after show swaps in the custom loading layout.
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    public void hideProgressDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
