/*
 * Shows a list of channels fetched from the backend 30 at a time, and loads the next page when the
 * user scrolls to the bottom. onCreate resets the paging state, starts the request for page 1,
 * then attaches the adapter and scroll listener. The getData task posts a JSON request and appends
 * the parsed Channel objects to the shared list that the adapter renders. onScroll uses the
 * loading, loadmore, previousTotal and currentPage fields, which the task also writes, to decide
 * when to request the next page. While the activity exists, a broadcast receiver turns incoming
 * notifications into dialogs or new screens.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalio.cookery.R;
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

public class FindChannelActivity extends AppCompatActivity implements AbsListView.OnScrollListener {
    /**
     * Registered in onCreate and unregistered in onDestroy, so notifications are handled only
     * while this activity is alive.
     */
    private BroadcastReceiver broadcast = new Broadcast();
    private RelativeLayout layBack;
    private ProgressDialog dialog;
    private SharedPreferences preferences;

    private ListView listView;
    /**
     * Backs the adapter: each successful response appends to it, and only the first successful
     * response clears it.
     */
    private ArrayList<Channel> list = new ArrayList<>();
    private FindChannelAdapter adapter;

    /**
     * loading means a page was requested and the list has not yet been seen to grow; loadmore
     * means the last response suggested more pages may exist.
     */
    protected boolean loading = true, loadmore = false;
    /**
     * The item count seen when the last page arrived; onScroll compares against it to detect that
     * a new page landed.
     */
    private int previousTotal = 0;
    private int currentPage = 0;

    private boolean first_load = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_channel);

        utilities.activity_array.add(this);
        registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));
        ((App) FindChannelActivity.this.getApplication()).showAd(FindChannelActivity.this, "interstitial", null, null);

        preferences = getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
        dialog = new ProgressDialog(FindChannelActivity.this, R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        layBack = (RelativeLayout) findViewById(R.id.layBack);
        listView = (ListView) findViewById(R.id.listView);

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Order matters: initValue sets currentPage to 1 before getData reads it, and setAdapter
        // runs after execute, so its loadmore = true comes after onPreExecute has cleared it.
        initValue();
        getData();
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcast);
    }

    private void initValue(){
        loading = true;
        loadmore = false;

        previousTotal = 0;
        // Pages are numbered from 1; onScroll sends no request while currentPage is 0.
        currentPage = 1;

        first_load = true;
    }

    private void setAdapter(){
        adapter = new FindChannelAdapter(FindChannelActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        loadmore = true;
    }

    private void getData(){
        if (utilities.isNetworkAvailable(FindChannelActivity.this))
            new getData(currentPage).execute();
        else
            utilities.errordlg_network(FindChannelActivity.this);
    }

    /**
     * Keeps the page number it was created with, so later changes to currentPage do not alter a
     * request already queued.
     */
    private class getData extends AsyncTask<Void, Void, String> {
        int page_num;

        getData(int page_num) {
            this.page_num = page_num;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadmore = false;
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            loadmore = false;
            PostData postData = new PostData(FindChannelActivity.this);
            JSONObject obj = new JSONObject();

            String url = "https://backend.example/cook/api/main/index";

            try {
                obj.put("method", "get_all_channels");
                // The language is read from the same preferences file as preferences, falling back
                // to an empty string when unset.
                obj.put("language", getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE).getString("language", ""));
                obj.put("user_id", preferences.getString("userId", ""));
                obj.put("page_num", String.valueOf(page_num));
                // The page size of 30 matches the multiple-of-30 test in onPostExecute that
                // decides whether more pages are expected.
                obj.put("cnt_per_page", 30);
                return postData.JSON_POST(new URL(url), obj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached on a JSON or IO failure; onPostExecute treats the null like an empty reply
            // and shows the failure toast.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog();

            if (!TextUtils.isEmpty(s)){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")){
                        // The first successful response replaces any existing items; first_load
                        // then stays false, so later pages append.
                        if (first_load)
                            list.clear();

                        first_load = false;

                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        for (int i=0; i<dataObject.getJSONArray("channel_list").length(); i++){
                            Channel channel = new Channel(dataObject.getJSONArray("channel_list").getJSONObject(i));
                            list.add(channel);
                        }
                        // Example: after one full page the list holds 30, so loadmore is true; if
                        // page 2 brings 15 the list holds 45, which is not a multiple of 30, so
                        // paging stops.
                        if (list.size() >= 30 && list.size() % 30 == 0)
                            loadmore = true;
                        else
                            loadmore = false;
                        // The list is changed on the main thread in onPostExecute, and the adapter
                        // is told afterwards so the ListView redraws the new rows.
                        adapter.notifyDataSetChanged();
                    }else if (jsonObject.has("message"))
                        Toast.makeText(FindChannelActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(FindChannelActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks the expected data or channel_list
                    // fields, ends here with the same toast as an empty reply.
                    Toast.makeText(FindChannelActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            }else
                Toast.makeText(FindChannelActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgressDialog(){
        // Guards against a second show when a request starts while the dialog is already up.
        if (dialog.isShowing())
            return;
        dialog.show();
        // The custom layout is set after show so that it replaces the content the dialog sets up
        // when it is first shown.
        dialog.setContentView(R.layout.dialog_loading);
    }

    private void hideProgressDialog(){
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: once page 1 arrives with 30 rows, the count 30 exceeds previousTotal 0, so
        // loading is cleared, previousTotal becomes 30 and currentPage becomes 2, ready for the
        // next request.
        if (loadmore){
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;

                    currentPage++;
                }
            }

            // Check whether to load more.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                // A request is sent only when currentPage is nonzero; the condition before this
                // checks that the last row is visible.
                if (currentPage != 0){
                    if (utilities.isNetworkAvailable(FindChannelActivity.this))
                        new getData(currentPage).execute();
                    else
                        utilities.errordlg_network(FindChannelActivity.this);
                }
                // Set even without network, so further scroll events start no duplicate request
                // until the list grows past previousTotal.
                loading = true;
            }
        }
    }

    private class Broadcast extends BroadcastReceiver{
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Only this action is handled; the type extra selects one of three responses, and any
            // other type is ignored.
            if (intent.getAction().equals (Constant.BroadCastNotification)) {
                String body = intent.getExtras().getString("body");
                String title = intent.getExtras().getString("title");
                String type = intent.getExtras().getString("type");

                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("alert_post")) {
                        final String post_id = intent.getExtras().getString("post_id");
                        // For alert_post, the View button opens DetailActivity for the given
                        // post_id, but only while the network is available.
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        if (utilities.isNetworkAvailable(context)){
                                            Intent tempIntent = new Intent(FindChannelActivity.this, DetailActivity.class);
                                            tempIntent.putExtra("type", "notification");
                                            tempIntent.putExtra("post_id", post_id);
                                            startActivity(tempIntent);
                                        }else
                                            utilities.errordlg_network(context);
                                    }
                                })
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }else if (type.equals("alert_images")){
                        // For alert_images, no dialog is shown: NotificationImagesActivity opens
                        // at once with the raw image_list string and the body and title.
                        String imageList = intent.getExtras().getString("image_list");
                        Intent tempIntent = new Intent(FindChannelActivity.this, NotificationImagesActivity.class);
                        tempIntent.putExtra("image_list", imageList);
                        tempIntent.putExtra("body" ,body);
                        tempIntent.putExtra("title", title);
                        startActivity(tempIntent);
                    }else if (type.equals("alert_message")){
                        // For alert_message, a dialog shows the text and only dismisses.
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
}
