/*
 * Lists the user's saved recipes, loading them from the server when online and falling back to a
 * local SQLite copy when offline. goToMain runs from onActivityCreated and sets
 * Constant.isRefresh, so the following onResume calls getCategoryPosts once and then clears the
 * flag. The adapter keeps references to list and listJson, so both lists are only cleared and
 * refilled in place, followed by notifyDataSetChanged. A successful online fetch also replaces the
 * local copy, which is what the offline path reads later.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.adapter.SubCategoryAdapter;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.model.PostDataModel;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouritesFragment extends Fragment {

    private ProgressDialog dialog;
    private ListView listView;
    /**
     * Created once in setAdapter, which must run before getCategoryPosts, because both paths call
     * notifyDataSetChanged on it.
     */
    private SubCategoryAdapter adapter;

    private SharedPreferences preferences;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Parallel lists: the entry at index i in list is the PostDataModel built from the JSONObject
     * at index i in listJson. The adapter depends on both staying in step.
     */
    private ArrayList<PostDataModel> list = new ArrayList<>();
    private ArrayList<JSONObject> listJson = new ArrayList<>();

    public FavouritesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        mySQLiteHelper = new MySQLiteHelper(getActivity());
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only runs when the shared feature flag is set; otherwise no adapter is created and
        // onResume's fetch is skipped as well.
        if (Constant.isGoFragFeatures)
            goToMain();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when both flags are set, then clears isRefresh. Later resumes therefore do
        // not reload until some code sets Constant.isRefresh again.
        if (Constant.isRefresh && Constant.isGoFragFeatures) {
            getCategoryPosts();
            Constant.isRefresh = false;
        }
    }

    private void initValue() {
        list.clear();
        listJson.clear();
    }

    private void goToMain() {
        // Records this screen as number 3 in the shared Constant.fragmentNumber.
        Constant.fragmentNumber = 3;
        ((MainCategoryActivity) getActivity()).text_top_bar.setText("Saved Recipes");
        ((MainCategoryActivity) getActivity()).initTopRight();

        // Setting the flag here makes the next onResume, which follows onActivityCreated, perform
        // the first load.
        Constant.isRefresh = true;
        initValue();
        App app = (App) getActivity().getApplication();
        // Needs the layout to contain an AdView with id adView, since getView() is searched for it
        // to show the banner.
        app.showAd(getActivity(), "adMobBanner", (AdView) getView().findViewById(R.id.adView), null);
        app.showAd(getActivity(), "interstitial", null, null);

        // The adapter is attached while the lists are still empty and is filled later by
        // getCategoryPosts.
        setAdapter();
    }

    private void setAdapter() {
        adapter = new SubCategoryAdapter(getActivity(), list, listJson, "favourite");
        listView.setAdapter(adapter);
    }

    public void getCategoryPosts() {
        // Returns silently when the fragment has no activity, since both paths need it for the
        // network check and the adapter.
        if (getActivity() != null) {
            if (utilities.isNetworkAvailable(getActivity())) {
                new getFavData().execute();
            } else {
                // Offline: fill the list from the locally stored favourites of the current language
                list.clear();
                listJson.clear();
                for (int i = 0; i < mySQLiteHelper.getFavData().size(); i++) {
                    try {
                        // Each stored row is a JSON string; a row that fails to parse or has no
                        // "language" key is skipped through the catch below.
                        JSONObject jsonObject = new JSONObject(mySQLiteHelper.getFavData().get(i));
                        // Stored preference "0" keeps rows whose language is "0". Any other
                        // preference, including the "" default, keeps rows whose language is "1".
                        if (preferences.getString("language", "").equals("0")) {
                            if (jsonObject.getString("language").equals("0")) {
                                PostDataModel model = new PostDataModel(jsonObject);
                                list.add(model);
                                listJson.add(jsonObject);
                            }
                        } else {
                            if (jsonObject.getString("language").equals("1")) {
                                PostDataModel model = new PostDataModel(jsonObject);
                                list.add(model);
                                listJson.add(jsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class getFavData extends AsyncTask<Void, Void, String> {
        /**
         * Captured when the task is constructed on the UI thread, so doInBackground has a Context
         * for the device ID and preferences.
         */
        private final Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null)
                showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The platform's ANDROID_ID is sent as device_key, so the saved posts returned are the
            // ones tied to this device.
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            PostData postData = new PostData(getActivity());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", "get_my_liked_posts");
                jsonObject.put("is_video", "0");
                jsonObject.put("device_key", android_id);
                SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                // Sends the stored language, or "" if none was saved, so the server returns saved
                // posts for that language.
                jsonObject.put("language", preferences.getString("language", ""));
                jsonObject.put("api_version", "3");
                URL url = new URL("https://cookery.example/cook/api/main/index");
                return postData.JSON_POST(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after a JSON or I/O exception; onPostExecute treats null as a failed
            // request.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment has been detached, the whole result is ignored, so the dialog and
            // lists are left unchanged.
            if (getActivity() != null) {
                hideProgressDialog();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject job = new JSONObject(result);
                        if (job.has("result") && job.getString("result").equalsIgnoreCase("OK")) {
                            list.clear();
                            listJson.clear();
                            // The local copy is wiped before the loop, so after a full run it
                            // holds exactly the posts in this response.
                            mySQLiteHelper.removeFavData();
                            JSONArray jsonArray = job.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PostDataModel model = new PostDataModel(jsonArray.getJSONObject(i));
                                list.add(model);
                                listJson.add(jsonArray.getJSONObject(i));
                                // Each post is stored under its "post_id" as its full JSON text,
                                // which the offline path parses back. A missing post_id throws
                                // partway through the loop, leaving the lists and the local copy
                                // partly filled without a notify, and shows the failure toast.
                                mySQLiteHelper.insertFavData(jsonArray.getJSONObject(i).getString("post_id"),
                                        jsonArray.getJSONObject(i).toString());
                            }
                            // One notify after the loop updates the list view for all appended
                            // rows at once.
                            adapter.notifyDataSetChanged();
                        } else {
                            if (job.has("message")) {
                                Toast.makeText(getActivity(), job.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void showProgressDialog() {
        if (dialog.isShowing())
            return;
        dialog.show();
        // Set after show() so ProgressDialog's own default content, built on first show, does not
        // replace the loading layout.
        dialog.setContentView(R.layout.dialog_loading);
    }

    public void hideProgressDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
