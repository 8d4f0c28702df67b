/*
 * Shows a paged list of channels fetched from the backend, 30 per page, for a logged-in user.
 * goToMain resets the paging state, starts the first request and attaches the adapter. The
 * fragment then acts as the list's scroll listener and asks for the next page when the user
 * reaches the bottom. Each getData task posts a JSON request off the UI thread, then appends the
 * parsed channels to the list shared with the adapter. The fields loading, loadmore,
 * previousTotal, currentPage and first_load are shared between onScroll and the task, and decide
 * when another page may be requested.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.adapter.FindChannelAdapter;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.model.Channel;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindChannelsFragment extends Fragment implements AbsListView.OnScrollListener {

    private ProgressDialog dialog;
    private ListView listView;
    /**
     * Backing list handed to FindChannelAdapter; it is filled in place and followed by
     * notifyDataSetChanged rather than replaced, so the adapter keeps seeing the same object.
     */
    private ArrayList<Channel> list = new ArrayList<>();

    private FindChannelAdapter adapter;
    private SharedPreferences preferences;

    /**
     * True while waiting for the list to grow past previousTotal; onScroll requests no further
     * page until it does.
     */
    protected boolean loading = true;
    /**
     * Gate for onScroll: while false, scroll events are ignored; onPostExecute sets it from
     * whether the list ended on a full page.
     */
    protected boolean loadmore = false;
    /**
     * Item count recorded when the last page arrived, compared with totalItemCount to notice that
     * new rows were added.
     */
    private int previousTotal = 0;
    private int currentPage = 0;
    /**
     * While true, the next successful response clears the list first, so a restart through
     * goToMain replaces old rows instead of appending to them.
     */
    boolean first_load = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // One dialog is reused for every request and cannot be dismissed by the user while a page
        // loads.
        dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_channels, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Constant.isGoFragFeatures) {
            Constant.fragmentNumber = 9;
            ((MainCategoryActivity) getActivity()).text_top_bar.setText("Find Channels");
            ((MainCategoryActivity) getActivity()).initTopRight();
            // Without the stored isLogin flag nothing is loaded, and a login error dialog tagged
            // "findChannels" is shown instead.
            if (preferences.getBoolean("isLogin", false)) {
                goToMain();
            } else {
                utilities.errordlg_login(getActivity(), "findChannels");
            }
        }
    }

    private void initValue() {
        loading = true;
        loadmore = false;
        previousTotal = 0;
        // Paging starts at 1; the first onScroll after page 1 arrives moves it to 2.
        currentPage = 1;
        first_load = true;
    }

    public void goToMain() {
        initValue();

        ((App) getActivity().getApplication()).showAd(getActivity(), "interstitial", null, null);

        // execute() runs onPreExecute synchronously, which clears loadmore, so setAdapter on the
        // next line sets it back to true before any scroll event is handled.
        getData();

        setAdapter();
    }

    private void setAdapter() {
        // A new adapter is built over the same list each time goToMain runs.
        adapter = new FindChannelAdapter(getActivity(), list);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        loadmore = true;
    }

    private void getData() {
        if (utilities.isNetworkAvailable(getActivity())) {
            new getData(currentPage).execute();
        } else {
            utilities.errordlg_network(getActivity());
        }

    }

    private void showProgressDialog() {
        // Prevents a second show() when a request starts while the dialog is already visible.
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        // The loading layout is set after show(), so it replaces the content the dialog creates
        // when shown.
        dialog.setContentView(R.layout.dialog_loading);
    }

    private void hideProgressDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loadmore) {
            return;
        }

        if (loading) {
            // Example: after page 1 returns 30 rows, totalItemCount 30 exceeds previousTotal 0, so
            // previousTotal becomes 30 and currentPage becomes 2.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        // Bottom-reached test: with 30 rows and 10 visible, the condition holds once
        // firstVisibleItem reaches 20.
        if (!loading && (totalItemCount - visibleItemCount) <= firstVisibleItem) {
            // Skips page 0, the field's initial value before initValue runs.
            if (currentPage != 0) {
                if (utilities.isNetworkAvailable(getActivity())) {
                    new getData(currentPage).execute();
                } else {
                    utilities.errordlg_network(getActivity());
                }
            }
            // Set even when no request was sent, so scrolling stays idle until the list grows past
            // previousTotal again.
            loading = true;
        }
    }

    private class getData extends AsyncTask<Void, Void, String> {
        /**
         * Captured when the task object is constructed, on the thread that creates it.
         */
        private final Context context = getActivity();

        int page_num = 0;


        getData(int page) {
            this.page_num = page;
        }

        @Override
        protected String doInBackground(Void... voids) {

            loadmore = false;
            PostData postData = new PostData(getActivity());
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("method", "get_all_channels");
                // Reads the same preferences file as the preferences field, opened again through
                // the captured context.
                jsonObj.put("language", context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString("language", ""));
                jsonObj.put("user_id", preferences.getString("userId", ""));
                // page_num is sent as a string while cnt_per_page is the number 30, the page size
                // onPostExecute checks against.
                jsonObj.put("page_num", String.valueOf(page_num));
                jsonObj.put("cnt_per_page", 30);

                return postData.JSON_POST(new URL("https://api.recipe-backend.example/cook/api/main/index"), jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after any JSON or IO failure; onPostExecute treats the null result as a
            // failed request.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadmore = false;
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog();
            // The dialog is hidden first, then the method stops if the fragment is no longer
            // attached, since the toasts and adapter need an activity.
            if (getActivity() == null) return;
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.has("result") && object.getString("result").equalsIgnoreCase("OK")) {
                        // Only the first successful response after initValue clears the list;
                        // later pages append.
                        if (first_load) {
                            list.clear();
                        }
                        first_load = false;
                        JSONObject dataObject = object.getJSONObject("data");
                        // Each element becomes a Channel through its JSON constructor, in response
                        // order.
                        for (int i = 0; i < dataObject.getJSONArray("channel_list").length(); i++) {
                            Channel channel = new Channel(dataObject.getJSONArray("channel_list").getJSONObject(i));
                            list.add(channel);
                        }

                        // a full page means more channels may follow
                        if (list.size() >= 30 && (list.size() % 30) == 0) {
                            // Example: totals of 30 or 60 allow another page, while 45 (a short
                            // last page) or 0 stop loading; the test uses the whole list size, not
                            // this page's count.
                            loadmore = true;
                        } else {
                            loadmore = false;
                        }
                        // Called once after the loop, so the list view redraws once for the whole
                        // page.
                        adapter.notifyDataSetChanged();
                    } else if (object.has("message")) {
                        // A non-OK result shows the server's message when present; loadmore stays
                        // false from onPreExecute, so further scrolling requests nothing.
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Covers an empty or null response, including the null returned after a caught
                // exception.
                Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
