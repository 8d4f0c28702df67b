/*
 * Shows the recipes that match a set of ingredients passed in the starting Intent, fetched from
 * the server 30 at a time and appended as the user scrolls. onCreate resets the paging state,
 * requests page 0 and then attaches the adapter; onScroll asks for the next page through a new
 * SearchPost once the end of the list is visible. SearchPost builds the JSON request off the main
 * thread and, back on it, fills the two parallel lists shared with the adapter and decides whether
 * another page may exist. While the screen is alive, a registered receiver turns notification
 * broadcasts into dialogs or new screens.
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
import com.dradalio.cookery.adapter.SubCategoryAdapter;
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

public class ShakeSubCategoryActivity extends AppCompatActivity implements AbsListView.OnScrollListener{

    //...Variable Declaration...//

    String titles;
    ListView listView;
    TextView text_title;
    RelativeLayout layBack;
    ProgressDialog dialog;
    SubCategoryAdapter adapter;
    SharedPreferences preferences;
    /**
     * Registered in onCreate and unregistered in onDestroy, so notifications are handled only
     * while this screen exists.
     */
    BroadcastReceiver broadcast = new Broadcast();

    /**
     * loading, previousTotal and currentPage drive onScroll: loading is true while a page is
     * awaited, previousTotal is the row count when the last page arrived, and currentPage is the
     * next page number to request.
     */
    protected boolean loading = true;
    /**
     * Gates onScroll entirely; setAdapter turns it on and each response turns it off once a short
     * page shows there is nothing more.
     */
    protected boolean loadmore = false;
    private int previousTotal = 0;
    private int currentPage = 0;
    /**
     * True until the first successful response, which clears the lists before adding rows.
     */
    boolean first_load = true;

    ArrayList<String> selectedIngredients = new ArrayList<>();
    /**
     * list and listJson grow together with one entry per post at the same index, and both are
     * handed to the adapter, so they must stay the same length.
     */
    ArrayList<PostDataModel> list = new ArrayList<>();
    ArrayList<JSONObject> listJson = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_n_sub);

        // Only broadcasts with the Constant.BroadCastNotification action reach the receiver.
        IntentFilter notificationFilter = new IntentFilter(Constant.BroadCastNotification);
        registerReceiver(broadcast, notificationFilter);

        // Added to the shared utilities list here and removed in onDestroy, so the list holds only
        // live instances of this screen.
        utilities.activity_array.add(this);

        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        dialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The starting Intent must carry both extras; the ingredient list becomes the
        // "ingredients" array of every request.
        selectedIngredients = getIntent().getExtras().getStringArrayList("selectedIngredients");
        titles = getIntent().getExtras().getString("titles");

        listView = (ListView) findViewById(R.id.listView);

        layBack = (RelativeLayout) findViewById(R.id.layBack);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(titles);
        text_title.requestFocus();
        text_title.setSelected(true);

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Page 0 is requested before the adapter exists, which works because the response is
        // handled later on the main thread, after setAdapter has run.
        initValue();
        getIngredientsData();
        setAdapter();
        listView.setOnScrollListener(this);

    } // End onCreate(Bundle savedInstanceState)

    /**
     * Binds the adapter to the same list objects that SearchPost fills, so notifyDataSetChanged is
     * enough to show new rows.
     */
    public void setAdapter(){
        adapter = new SubCategoryAdapter(ShakeSubCategoryActivity.this, list, listJson, "shake");
        listView.setAdapter(adapter);
        loadmore = true;
    } // End setAdapter()

    private void initValue() {

        loading = true;
        loadmore = false;
        previousTotal = 0;
        currentPage = 0;
        first_load = true;
    } // End initValue()

    /**
     * The isShowing check keeps overlapping requests from showing the dialog twice; the custom
     * layout is applied after show so it replaces the dialog's default content.
     */
    public void showProgressDialog(){
        if (dialog.isShowing()){
            return;
        }else{
            dialog.show();
            dialog.setContentView(R.layout.dialog_loading);
        }
    } // End showProgressDialog()

    public void hideProgressDialog(){
        if (dialog.isShowing()){
            dialog.dismiss();
        }
    } // End hideProgressDialog()

    /**
     * Without a network only the error dialog appears and no request is made, so the list stays
     * empty.
     */
    private void getIngredientsData(){
        if(utilities.isNetworkAvailable(ShakeSubCategoryActivity.this)){
            new SearchPost(currentPage).execute();
        }else{
            utilities.errordlg_network(ShakeSubCategoryActivity.this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // nothing todo
    } // End onScrollStateChanged(AbsListView view, int scrollState)

    /**
     * Example with 10 visible rows: page 0 delivers 30 rows, so 30 > 0 clears loading, sets
     * previousTotal to 30 and currentPage to 1; when the first visible row reaches 20, 30 - 10 <=
     * 20 and page 1 is requested with loading set back to true until the total grows past 30.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadmore){
            if(loading && totalItemCount > previousTotal){
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
            // The condition means the last row is on screen.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                // load data...
                if (currentPage != 0){
                    if(utilities.isNetworkAvailable(ShakeSubCategoryActivity.this)){
                        new SearchPost(currentPage).execute();
                    }else{
                        utilities.errordlg_network(ShakeSubCategoryActivity.this);
                    }
                }
                // Set even when no request was sent, so a failed network check does not trigger
                // repeated attempts on every scroll event.
                loading = true;
            }
        }
    } // End onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)

    /**
     * Sends one search request for a page, then updates the shared lists and the dialog on the
     * main thread.
     */
    private class SearchPost extends AsyncTask<Void, Void, String> {

        /**
         * Copied at construction, so the page sent does not change if the activity's counter moves
         * while the task is queued.
         */
        int currentPage;

        SearchPost(int currentPage) {
            this.currentPage = currentPage;
        }

        @Override
        protected String doInBackground(Void... strings) {

            // Stays null if building the JSON or the POST throws, which onPostExecute treats as a
            // failed request.
            String response = null;
            PostData dataPost = new PostData(ShakeSubCategoryActivity.this);
            JSONObject json_data = new JSONObject();
            try{
                JSONArray json_array = new JSONArray();
                for (int j = 0; j < selectedIngredients.size(); j++){
                    json_array.put(selectedIngredients.get(j));
                }
                json_data.put("method","search_posts_from_ingredient_ids");
                json_data.put("ingredients", json_array);
                // The language code stored by the splash screen, or an empty string if none was
                // chosen.
                json_data.put("language", preferences.getString("language",""));
                json_data.put("is_video","0");
                json_data.put("page_num", String.valueOf(currentPage));
                // The page size of 30 is also the size that the paging check in onPostExecute
                // compares against.
                json_data.put("cnt_per_page", 30);
                json_data.put("api_version", "3");

                URL url = new URL("https://api.example/cook/api/main/index");
                response = dataPost.JSON_POST(url, json_data);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        } // End doInBackground(Void... strings)

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        } // End onPreExecute()

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is hidden before the result is checked, so it closes on failure as well.
            hideProgressDialog();
            if (!TextUtils.isEmpty(result)){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Rows are added only when "result" is "OK" in any letter case; otherwise the
                    // server's "message" is shown if present, else a generic error.
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")){
                        // Only the first successful response clears the lists; later pages are
                        // appended after the existing rows.
                        if (first_load){
                            list.clear();
                            listJson.clear();
                        }
                        first_load = false;

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++){
                            PostDataModel data = new PostDataModel(jsonArray.getJSONObject(i));
                            list.add(data);

                            listJson.add(jsonArray.getJSONObject(i));

                        }
                        // Uses the total row count: after pages of 30 and 30 the total is 60, a
                        // multiple of 30, so more may follow; a last page of 15 gives 75 and
                        // paging stops; 0 rows also stops paging.
                        if (list.size() >= 30 && (list.size()%30 == 0)){
                            loadmore = true;
                        }else{
                            loadmore = false;
                        }
                        adapter.notifyDataSetChanged();
                    }else if (jsonObject.has("message")){
                        Toast.makeText(ShakeSubCategoryActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ShakeSubCategoryActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ShakeSubCategoryActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(ShakeSubCategoryActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        } // End onPostExecute(String result)

    } // End SearchPost class...

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcast);
        utilities.activity_array.remove(this);
    } // End onDestroy()

    /**
     * Reacts to notification broadcasts by the "type" extra; unknown or empty types do nothing.
     */
    class Broadcast extends BroadcastReceiver{

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(Constant.BroadCastNotification)){
                final String body = intent.getExtras().getString("body");
                final String title = intent.getExtras().getString("title");

                String type = intent.getExtras().getString("type");
                if (!TextUtils.isEmpty(type)){
                    // An "alert_post" opens a dialog whose View button starts DetailActivity with
                    // the post_id, checking the network only when pressed.
                    if (type.equals("alert_post")){
                        final String post_id = intent.getExtras().getString("post_id");
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setMessage(body).setTitle(title).setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (utilities.isNetworkAvailable(context)){
                                            Intent intent = new Intent(ShakeSubCategoryActivity.this, DetailActivity.class);
                                            intent.putExtra("type","notification");
                                            intent.putExtra("post_id",post_id);
                                            startActivity(intent);
                                        }else{
                                            utilities.errordlg_network(context);
                                        }
                                    }
                                }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }else if (type.equals("alert_images")){
                        String image_list = intent.getExtras().getString("image_list");
                        Intent intent1 = new Intent(ShakeSubCategoryActivity.this, NotificationImagesActivity.class);
                        intent1.putExtra("image_list", image_list);
                        intent1.putExtra("body", body);
                        intent1.putExtra("title",title);
                        startActivity(intent1);
                    }else if (type.equals("alert_message")){
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setMessage(body).setTitle(title).setCancelable(true)
                                .setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            }
        }
    } // Broadcast class...
}
