/*
 * Lists the signed-in user's own recipe posts under two tabs: approved and waiting for approval.
 * Every tab selection sends a network request for all of the user's posts. It keeps only the posts
 * whose post_status matches the tab ("Yes" for tab 0, "No" for tab 1), fills two parallel lists
 * and attaches a fresh adapter. Loading starts only if Constant.isGoFragFeatures has been set by
 * the home fragment. Without a network connection, a network error dialog is shown instead.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.adapter.SubCategoryAdapter;
import com.dradalio.cookery.app.App;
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

public class MyRecipesFragment extends Fragment {

    private SegmentTabLayout segmentTabLayout;
    private SubCategoryAdapter adapter;
    private ListView listView;

    /**
     * Parallel to listJson: index i in both lists refers to the same post, and both are cleared
     * and filled together.
     */
    private ArrayList<PostDataModel> list = new ArrayList<>();
    private ArrayList<JSONObject> listJson = new ArrayList<>();

    private SharedPreferences preferences;
    private ProgressDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_recipes, container, false);

        segmentTabLayout = (SegmentTabLayout) view.findViewById(R.id.segmentTabLayout);
        listView = (ListView) view.findViewById(R.id.listView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag is set by MainCategoryFragment.goToMain; when it is false, no tabs or data are
        // set up and the list stays empty.
        if (Constant.isGoFragFeatures) {
            goToMain();
        }
    }

    private void goToMain() {
        // Marks this screen as current in the shared Constant state.
        Constant.fragmentNumber = 8;
        ((MainCategoryActivity) getActivity()).text_top_bar.setText("My Recipes");
        ((MainCategoryActivity) getActivity()).initTopRight();

        ((App) getActivity().getApplication()).showAd(getActivity(), "interstitial", null, null);

        // Tab order matters: index 0 and index 1 are the values posTab compares against when
        // filtering.
        segmentTabLayout.setTabData(new String[]{"Approved Recipes", "Waitings for Approval"});

        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                getData(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // The first load is requested explicitly for tab 0 rather than waiting for a tab selection
        // event.
        segmentTabLayout.setCurrentTab(0);
        getData(0);
    }

    public void setAdapter() {
        // A new adapter is built on every load from the current lists, in "my_recipe" mode.
        adapter = new SubCategoryAdapter(getActivity(), list, listJson, "my_recipe");
        listView.setAdapter(adapter);
    }

    private void getData(int position) {
        if (utilities.isNetworkAvailable(getActivity())) {
            new getData(position).execute();
        } else {
            utilities.errordlg_network(getActivity());
        }
    }

    private class getData extends AsyncTask<Void, Void, String> {
        /**
         * Fixed at construction, so the filter uses the tab that was selected when the request
         * began.
         */
        int posTab = 0;

        getData(int posTab) {
            this.posTab = posTab;
        }

        @Override
        protected String doInBackground(Void... voids) {

            PostData postData = new PostData(getActivity());
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("method", "get_user_posts");
                jsonObject.put("language", preferences.getString("language", ""));
                // An empty user id is sent when none is stored.
                jsonObject.put("user_id", preferences.getString("userId", ""));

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
            if (getActivity() == null) return;

            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        // From here on, jsonObject refers to the "data" object. The message
                        // branches below read the top-level object, because they run only when the
                        // result is not OK.
                        jsonObject = jsonObject.getJSONObject("data");

                        // Cleared only after an OK result, so failed requests leave the previous
                        // list in place.
                        list.clear();
                        listJson.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("user_posts");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Example: posts with statuses Yes, No and Yes give two items on tab 0
                            // and one on tab 1. Any other status value appears on neither tab.
                            if (posTab == 0) {
                                // A post without post_status throws here; the lists are then left
                                // partly filled, no adapter is set, and a failure toast is shown.
                                if (jsonArray.getJSONObject(i).getString("post_status").equals("Yes")) {
                                    PostDataModel postDataModel = new PostDataModel(jsonArray.getJSONObject(i));
                                    list.add(postDataModel);
                                    listJson.add(jsonArray.getJSONObject(i));
                                }
                            } else if (posTab == 1) {
                                if (jsonArray.getJSONObject(i).getString("post_status").equals("No")) {
                                    PostDataModel postDataModel = new PostDataModel(jsonArray.getJSONObject(i));
                                    list.add(postDataModel);
                                    listJson.add(jsonArray.getJSONObject(i));
                                }
                            }
                        }

                        setAdapter();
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

    private void showProgressDialog() {
        // Stops a second overlapping request from showing the dialog twice.
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    private void hideProgressDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
