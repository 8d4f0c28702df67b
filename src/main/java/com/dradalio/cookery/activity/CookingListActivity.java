/*
 * Shows the cooking videos of one category and loads them page by page from the server. The
 * category arrives in the launching intent as a serializable CookVideoCategory. GetCategoryPosts
 * fetches a page of up to 30 posts and adds them to list, and onScroll starts the next page when
 * the last row comes into view. The scroll callback and the task share the flags loading, loadmore
 * and first_load plus previousTotal and currentPage; initValue must reset these before the first
 * request. On opening the screen may show an interstitial ad depending on the passed position, and
 * it turns app notification broadcasts into dialogs or screens.
 */
package com.dradalio.cookery.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.adapter.CookingVideoAdapter;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.model.CookVideo;
import com.dradalio.cookery.model.CookVideoCategory;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookingListActivity extends AppCompatActivity implements AbsListView.OnScrollListener {
    CookVideoCategory cookVideoCategory;
    RelativeLayout layBack;
    ListView listView;
    ProgressDialog dialog;

    TextView textTitle;

    CookingVideoAdapter adapter;
    ArrayList<CookVideo> list = new ArrayList<>();

    /**
     * loadmore allows paging at all; loading stays true while waiting for the row count to grow
     * after a request, so each page is asked for only once.
     */
    protected boolean loading = true, loadmore = false;
    /**
     * previousTotal is the row count seen when the last page arrived; currentPage is the next page
     * index to request, starting at 0.
     */
    private int previousTotal = 0;
    private int currentPage = 0;
    /**
     * Makes the first successful response replace list instead of adding to it.
     */
    boolean first_load = true;
    BroadcastReceiver broadcast = new Broadcast();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooking_list);
        //------------register notification receiver--------------
        IntentFilter filter = new IntentFilter(Constant.BroadCastNotification);
        registerReceiver(broadcast, filter);

        dialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The launching intent must carry this extra; the title and every request use its name and
        // id.
        cookVideoCategory = (CookVideoCategory) getIntent().getExtras().getSerializable("cookVideoCategory");

        listView = (ListView) findViewById(R.id.listView);
        layBack = (RelativeLayout) findViewById(R.id.layBack);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(cookVideoCategory.getCat_name());
        textTitle.setSelected(true);
        textTitle.requestFocus();

        // Resets paging state before the first request so page 0 is fetched and its result clears
        // list.
        initValue();

        // The task starts before the adapter is set, but its onPostExecute runs later on the UI
        // thread, after onCreate has finished and the adapter exists.
        getCategoryPosts();
        // setAdapter turns loadmore on after execute's onPreExecute has already turned it off.
        setAdapter();
        listView.setOnScrollListener(this);
        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Shows the interstitial unless position divided by 3 leaves remainder 1: positions 0, 2,
        // 3 and 5 show it, 1 and 4 do not. A missing position reads as 0 and so shows it.
        interstitialByPosition();
    }

    private void interstitialByPosition() {
        if(getIntent().getExtras().getInt("position") %3 != 1){
            ((App)getApplication()).showAd(this,"interstitial", null, null);
        }
    }

    private void initValue() {
        loading = true;
        loadmore = false;
        previousTotal = 0;
        currentPage = 0;
        first_load = true;
    }

    /**
     * Binds the adapter to the shared list and enables paging.
     */
    public void setAdapter() {
        adapter = new CookingVideoAdapter(CookingListActivity.this, list);
        listView.setAdapter(adapter);
        loadmore = true;
    }

    /**
     * Without a network it only closes the loading dialog and shows the network error; no retry is
     * scheduled.
     */
    public void getCategoryPosts() {
        if (utilities.isNetworkAvailable(this)) {
            new GetCategoryPosts(currentPage).execute();
        } else {
            hideProgressDialog();
            utilities.errordlg_network(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcast);
        // Dismisses a dialog that is still open so it is not left attached to a destroyed window.
        hideProgressDialog();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Runs on every scroll. Example: after page 0 adds 30 rows, all_count 30 exceeds previousTotal
     * 0, so previousTotal becomes 30, currentPage 1 and loading false. When first_visible reaches
     * 22 with 8 rows visible, 30 - 8 <= 22 and page 1 is requested.
     */
    @Override
    public void onScroll(AbsListView view, int first_visible, int visible_count, int all_count) {
        if (loadmore) {

            if (loading) {
                if (all_count > previousTotal) {
                    loading = false;
                    previousTotal = all_count;
                    currentPage++;
                }
            }

            // True when every row from first_visible to the end is on screen, that is, the bottom
            // is reached.
            if (!loading && (all_count - visible_count) <= first_visible) {
                // Page 0 is never requested from here because onCreate already requested it.
                if (currentPage != 0) {
                    new GetCategoryPosts(currentPage).execute();
                }
                // Set even when no request starts, so the next page waits until the row count
                // grows again.
                loading = true;
            }
        }
    }

    public void showProgressDialog() {
        if (dialog.isShowing())
            return;
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    public void hideProgressDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
    class Broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // type selects a post dialog, an image screen or a message dialog; an empty or unknown
            // type is ignored.
            if (intent.getAction().equals(Constant.BroadCastNotification)) {

                String body = intent.getExtras().getString("body");
                String title = intent.getExtras().getString("title");
                String type = intent.getExtras().getString("type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("alert_post")) {
                        final String post_id = intent.getExtras().getString("post_id");
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // Connectivity is checked when View is tapped; without it
                                        // a network error dialog appears instead of opening the
                                        // post.
                                        if (utilities.isNetworkAvailable(context)) {
                                            Intent next = new Intent(CookingListActivity.this, DetailActivity.class);
                                            next.putExtra("type", "notification");
                                            next.putExtra("post_id", post_id);
                                            startActivity(next);
                                        } else {
                                            utilities.errordlg_network(context);
                                        }
                                    }
                                })
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();

                    } else if (type.equals("alert_images")) {
                        final String image_list = intent.getExtras().getString("image_list");
                        Intent next = new Intent(CookingListActivity.this, NotificationImagesActivity.class);
                        next.putExtra("image_list", image_list);
                        next.putExtra("body", body);
                        next.putExtra("title", title);
                        startActivity(next);
                    } else if (type.equals("alert_message")) {
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }


        }
    }

    /**
     * Fetches one page of the category's video posts; each instance keeps its own page number,
     * which hides the activity's field of the same name.
     */
    private class GetCategoryPosts extends AsyncTask<Void, Void, String> {
        int currentPage;

        GetCategoryPosts(int currentPage) {
            this.currentPage = currentPage;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stops scroll-triggered requests while this page loads; onPostExecute decides whether
            // paging is turned back on.
            loadmore = false;
            // The device's ANDROID_ID is sent as device_key with the request.
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            PostData postData = new PostData(CookingListActivity.this);
            JSONObject post_param = new JSONObject();
            try {
                post_param.put("method", "get_category_posts");
                post_param.put("cat_id", cookVideoCategory.getCat_id());
                post_param.put("subcat_id", "");
                post_param.put("search_key", "");
                post_param.put("page_num", String.valueOf(currentPage));
                // Page size 30 must match the 30 used in onPostExecute to decide whether another
                // page may exist.
                post_param.put("cnt_per_page", String.valueOf(30));
                post_param.put("is_video", "1");
                post_param.put("device_key", android_id);
                SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                post_param.put("language", preferences.getString("language", ""));
                post_param.put("api_version", "3");

                // JSON or IO errors are printed and give null, which onPostExecute treats as a
                // failure.
                return postData.JSON_POST(new URL("https://api.example/cook/api/main/index"), post_param);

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
            loadmore = false;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Null or empty responses, bad JSON and non-OK results show a toast and leave list
            // untouched; loadmore stays false because the task turned it off, so no further pages
            // load.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Only the first successful page replaces list, and later pages add to it;
                        // a failed first page leaves first_load true.
                        if (first_load)
                            list.clear();
                        first_load = false;
                        JSONArray postList = data.getJSONArray("post_data");
                        for (int i = 0; i < postList.length(); i++) {
                            CookVideo videoData = new CookVideo(postList.getJSONObject(i));
                            list.add(videoData);
                        }
                        // Another page is assumed only when the total is a non-zero multiple of
                        // 30: 60 rows enable it, while 45 or 0 rows stop paging.
                        if (list.size() >= 30 && list.size() % 30 == 0)
                            loadmore = true;
                        else
                            loadmore = false;
                        adapter.notifyDataSetChanged();

                    } else if (jsonObject.has("message")) {
                        Toast.makeText(CookingListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CookingListActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CookingListActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CookingListActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
