/*
 * Shows one subcategory's posts as an endlessly scrolling list, fetched 30 at a time. create
 * stores the ids as arguments, and onCreateView resets paging state, requests page 0 and attaches
 * the adapter and scroll listener. GetCategoryPosts appends each page to list and listJson, and
 * sets loadmore when another page may exist. onScroll uses loading, previousTotal and currentPage
 * to ask for the next page once the last row is visible. The host activity must be a
 * SubCategoryActivity, whose progress dialog wraps each request.
 */
package com.dradalio.cookery.fragment;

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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.SubCategoryActivity;
import com.dradalio.cookery.adapter.SubCategoryAdapter;
import com.dradalio.cookery.model.PostDataModel;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubPagerFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Filled in step with listJson: each post is added as a model here and as raw JSON there, and
     * both go to the adapter.
     */
    private ArrayList<PostDataModel> list = new ArrayList<>();

    private ArrayList<JSONObject> listJson = new ArrayList<>();

    /**
     * loadmore says whether another page may exist; loading stays true from a page request until
     * the list grows past previousTotal.
     */
    protected boolean loading = true, loadmore = false;
    private int previousTotal = 0, currentPage = 0;
    private ListView listView;
    private SubCategoryAdapter adapter;
    private String catId, subId;
    /**
     * Only the first successful response clears the lists; later pages append.
     */
    boolean first_load = true;

    /**
     * Builds the fragment with subId and catId in its arguments, which onCreateView requires.
     */
    public static SubPagerFragment create(String subId, String catId){
        SubPagerFragment fragment = new SubPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("subId", subId);
        bundle.putString("catId", catId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SubPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subpager, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        catId = getArguments().getString("catId");
        subId = getArguments().getString("subId");
        // State is reset before the request, so the first call always asks for page 0.
        initValue();
        getCategoryPosts();
        // Runs after execute has called onPreExecute, so loadmore ends up true here until the
        // response sets it.
        setAdapter();
        listView.setOnScrollListener(this);
        return view;
    }

    private void initValue(){
        loading = true;
        loadmore = false;
        previousTotal = 0;
        currentPage = 0;
        first_load = true;
    }

    public void setAdapter(){
        adapter = new SubCategoryAdapter(getActivity(), list, listJson, "main");
        listView.setAdapter(adapter);
        loadmore = true;
    }

    /**
     * Does nothing when the fragment is detached. Offline, it hides the host's dialog and shows
     * the network error instead.
     */
    public void getCategoryPosts(){
        if (this.getActivity() != null){
            if (utilities.isNetworkAvailable(getActivity())){
                new GetCategoryPosts(currentPage).execute();
            } else {
                ((SubCategoryActivity) getActivity()).hideProgressDialog();
                utilities.errordlg_network(getActivity());
            }
        }
    }

    private class GetCategoryPosts extends AsyncTask<Void, Void, String> {
        private final Context context = getActivity();

        /**
         * The page is copied when the task is created, so later changes to the fragment's
         * currentPage do not change this request.
         */
        int currentPage = 0;

        GetCategoryPosts(int currentPage){
            this.currentPage = currentPage;
        }

        @Override
        protected String doInBackground(Void... params) {
            loadmore = false;
            String deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            PostData postData = new PostData(getActivity());
            JSONObject jo = new JSONObject();
            try {
                jo.put("method", "get_category_posts");
                jo.put("cat_id", catId);
                jo.put("subcat_id", subId);
                jo.put("search_key", "");
                jo.put("page_num", String.valueOf(currentPage));
                // The page size of 30 matches the full-page check in onPostExecute.
                jo.put("cnt_per_page", String.valueOf(30));
                jo.put("is_video", "0");
                jo.put("device_key", deviceKey);
                SharedPreferences preferences= context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                jo.put("language",preferences.getString("language",""));
                jo.put("api_version", "3");
                return postData.JSON_POST(new URL("https://recipes-backend.example/cook/api/main/index"), jo);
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
            if (getActivity() != null){
                ((SubCategoryActivity) getActivity()).showProgressDialog();
            }
            loadmore = false;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // When detached, the response is dropped and the dialog is left to the host.
            if (getActivity() != null) {
                ((SubCategoryActivity) getActivity()).hideProgressDialog();
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.has("result") && object.getString("result").equalsIgnoreCase("OK")) {
                            JSONObject dataObject = object.getJSONObject("data");
                            if (first_load){
                                list.clear();
                                listJson.clear();
                            }

                            first_load = false;
                            JSONArray array = dataObject.getJSONArray("post_data");
                            for (int i = 0; i < array.length(); i++) {
                                PostDataModel model = new PostDataModel(array.getJSONObject(i));
                                list.add(model);
                                listJson.add(array.getJSONObject(i));
                            }

                            // A total that is a non-zero multiple of 30 suggests a full last page.
                            // For example, 30 or 60 posts allow another request, while 45 or 0
                            // stop paging.
                            if (list.size() >= 30 && list.size() % 30 == 0){
                                loadmore = true;
                            } else {
                                loadmore = false;
                            }
                            adapter.notifyDataSetChanged();
                        } else if (object.has("message")) {
                            Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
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
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, when page 0 brings the total from 0 to 30, previousTotal becomes 30 and
        // currentPage becomes 1. The next request is then sent for page 1.
        if (loadmore){
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            // True when the last row is visible. For example, with 30 rows, 8 visible and first
            // visible at 22, 30 - 8 ≤ 22.
            if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem) {
                // Page 0 is never re-requested from scrolling, since onCreateView already asked
                // for it.
                if (currentPage != 0) {
                    if (utilities.isNetworkAvailable(getActivity())){
                        new GetCategoryPosts(currentPage).execute();
                    } else {
                        utilities.errordlg_network(getActivity());
                    }
                }
                // loading is set even when offline, so the next request waits for the list to grow
                // again.
                loading = true;
            }
        }
    }
}
