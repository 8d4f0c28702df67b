/*
 * Lets the user pick some of their own recipes to add to a channel. onCreate reads the channel id
 * and the post ids already in that channel from the intent. getProfileData fetches the user's
 * posts, and only posts not yet in the channel fill the list. The save button sends
 * selectedPostIds, a public list this class only reads, in an add_post_to_channel request. On an
 * OK reply it sets Constant.isRefresh and finishes. Both network tasks share one progress dialog,
 * build their JSON from stored preferences, and post to the same endpoint, and a
 * permission-guarded receiver handles notification broadcasts while the screen is alive.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalio.cookery.Manifest;
import com.dradalio.cookery.R;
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

public class AddRecipesActivity extends AppCompatActivity {

    /**
     * Read for userId and language; missing keys are sent to the server as empty strings.
     */
    private SharedPreferences preferences;
    private BroadcastReceiver broadcast = new Broadcast();
    private RelativeLayout layBack, lay_save;
    private ListView listView;
    private SubCategoryAdapter adapter;
    /**
     * list and listJson are kept in step: entry i of each describes the same post, and both are
     * cleared and refilled together.
     */
    private ArrayList <PostDataModel> list = new ArrayList<PostDataModel>();
    private ArrayList <JSONObject> listJson = new ArrayList<JSONObject>();
    /**
     * Post ids already in the channel, used to filter the fetched posts.
     */
    private ArrayList <String> listPostIds = new ArrayList<String>();
    public ArrayList <String> selectedPostIds = new ArrayList<String>();
    /**
     * One dialog shared by both tasks; it cannot be cancelled, so the user waits until a task
     * ends.
     */
    private ProgressDialog dialog;
    private String channel_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_recipes);
        utilities.activity_array.add(AddRecipesActivity.this);
        // Same permission guard as the other screens, with delivery on the main thread.
        this.registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification), Manifest.permission.C2D_MESSAGE, null);
        ((App) this.getApplication()).showAd(AddRecipesActivity.this, "interstitial", null, null);

        //Variables
        listView = findViewById(R.id.listView);
        layBack = findViewById(R.id.layBack);
        lay_save = findViewById(R.id.lay_save);
        dialog = new ProgressDialog(AddRecipesActivity.this, R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The preference file is named after the app_name string, so code that writes these keys
        // must use the same name.
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // Both extras are required, and null extras throw here.
        listPostIds = getIntent().getExtras().getStringArrayList("listPostIds");
        channel_id = getIntent().getExtras().getString("channel_id");

        // The fetch starts before setAdapter runs further down, but onPostExecute only runs on the
        // main thread after onCreate returns, so the adapter exists by then.
        getProfileData();

        //Back Button
        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result and without the refresh flag.
                AddRecipesActivity.this.finish();
            }
        });

        //Save Button
        lay_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps with no selection are ignored; addRecipe checks again before sending.
                if(selectedPostIds.size() > 0) {
                    addRecipe();
                }
            }
        });

        //Set Adapter
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AddRecipesActivity.this.unregisterReceiver(broadcast);
    }

    //Adapter
    private void setAdapter(){
        // The adapter receives both lists by reference in add_recipes mode, and the fetch task
        // later fills them in place.
        adapter = new SubCategoryAdapter(AddRecipesActivity.this, list, listJson, "add_recipes");
        listView.setAdapter(adapter);
    }

    //get Profile Data
    private void getProfileData()
    {
        // When offline, a network error is shown and the list stays empty.
        if (utilities.isNetworkAvailable(AddRecipesActivity.this)) {
            new getProfileData().execute();
        } else {
            utilities.errordlg_network(AddRecipesActivity.this);
        }
    }

    //Progress Dialog
    private void showProgressDialog(){
        // The guard keeps the shared dialog from being shown twice.
        if(!dialog.isShowing()) {
            dialog.show();
            // The custom layout is set after show because the dialog builds its own view when
            // first shown, which would replace a layout set earlier.
            dialog.setContentView(R.layout.dialog_loading);
        }
    }

    private void hideProgressDialog(){
        // Whichever task finishes first closes the shared dialog, even if the other is still
        // running.
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void addRecipe(){
        // Repeats the non-empty check so that every caller is covered.
        if(selectedPostIds.size() > 0) {
            if (utilities.isNetworkAvailable(AddRecipesActivity.this)) {
                new addPostToChannel().execute();
            } else {
                utilities.errordlg_network(AddRecipesActivity.this);
            }
        }
    }
    //Network Task (Add Posts To Channel)
    private class addPostToChannel extends AsyncTask < Void, Void, String > {

        @Override
        protected String doInBackground(Void...params) {
            // Runs off the main thread; a JSON or IO failure leaves result_data null, which
            // onPostExecute reports as a failed request.
            PostData WS = new PostData(AddRecipesActivity.this);
            JSONObject parameters = new JSONObject();
            String result_data = null;

            try {
                // Example body: with selectedPostIds ["12","15"], the request carries method,
                // user_id, channel_id and post_ids ["12","15"].
                parameters.put("method", "add_post_to_channel");
                parameters.put("user_id", preferences.getString("userId", ""));
                parameters.put("channel_id", channel_id);

                JSONArray jsonArray = new JSONArray();
                for (String lp : selectedPostIds) {
                    jsonArray.put(lp);
                }

                parameters.put("post_ids", jsonArray);

                //result data
                result_data = WS.JSON_POST(new URL("https://cookery-api.example/cook/api/main/index"), parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return result_data;
        }

        //Pre Execute
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        //Post Execute (after task end)
        @Override
        protected void onPostExecute(String resultStr) {
            super.onPostExecute(resultStr);
            String message;
            hideProgressDialog();

            // A null or empty reply gets the generic failure toast.
            if (!TextUtils.isEmpty(resultStr)) {
                try {
                    JSONObject resultObj = new JSONObject(resultStr);

                    // "result" is compared case-insensitively, so "ok" also counts as success.
                    if (resultObj.has("result") && resultObj.getString("result").equalsIgnoreCase("OK")) {
                        // Sets the shared static refresh flag before closing, so it is raised only
                        // after a successful save.
                        Constant.isRefresh = true;
                        AddRecipesActivity.this.finish();

                    } else if (resultObj.has("message")) {
                        // The server's own message is shown when it gives one instead of OK.
                        message = resultObj.getString("message");
                        Toast.makeText(AddRecipesActivity.this, message, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(AddRecipesActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON ends up here, with the same generic toast.
                    e.printStackTrace();
                    Toast.makeText(AddRecipesActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(AddRecipesActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Network Task (Get User Details Data)
    private class getProfileData extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void...params) {
            PostData WS = new PostData(AddRecipesActivity.this);
            JSONObject parameters = new JSONObject();
            String result_data = null;

            try {
                // Asks for the user's data in the stored language; the reply must hold
                // data.user_posts.
                parameters.put("method", "get_user_data");
                parameters.put("language", preferences.getString("language", ""));
                parameters.put("user_id", preferences.getString("userId", ""));

                //result data
                result_data = WS.JSON_POST(new URL("https://cookery-api.example/cook/api/main/index"), parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return result_data;
        }

        //Pre Execute
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        //Post Execute (after task end)
        @Override
        protected void onPostExecute(String resultStr) {
            super.onPostExecute(resultStr);
            String message;
            hideProgressDialog();

            if (!TextUtils.isEmpty(resultStr)) {
                try {
                    JSONObject resultObj = new JSONObject(resultStr);

                    // A reply that lacks data or user_posts throws a JSONException and falls
                    // through to the generic failure toast.
                    if (resultObj.has("result") && resultObj.getString("result").equalsIgnoreCase("OK")) {
                        JSONObject dataObj = resultObj.getJSONObject("data");

                        // Both lists are emptied before refilling, so a repeat fetch does not
                        // duplicate rows.
                        list.clear();
                        listJson.clear();
                        for (int i = 0; i < dataObj.getJSONArray("user_posts").length(); i++) {
                            PostDataModel ph = new PostDataModel(dataObj.getJSONArray("user_posts").getJSONObject(i));
                            // Skips posts already in the channel; for example, with user posts 1,
                            // 2, 3 and listPostIds containing 2, the list shows 1 and 3.
                            if(!listPostIds.contains(ph.getPost_id())) {
                                list.add(ph);
                                // The same JSON object is added so that the listJson index matches
                                // the list index.
                                listJson.add(dataObj.getJSONArray("user_posts").getJSONObject(i));
                            }
                        }
                        // The adapter shares both lists, so this notify redraws the filtered
                        // posts.
                        adapter.notifyDataSetChanged();

                    } else if (resultObj.has("message")) {
                        message = resultObj.getString("message");
                        Toast.makeText(AddRecipesActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddRecipesActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddRecipesActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(AddRecipesActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //New Notification Data
    class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Assumes the broadcast has extras; a missing type or an unknown type does nothing.
            if(intent.getAction().equals(Constant.BroadCastNotification))
            {
                final String body = intent.getExtras().getString("body");
                final String title = intent.getExtras().getString("title");
                final String type = intent.getExtras().getString("type");

                if(!TextUtils.isEmpty(type)) {
                    if (type.equals("alert_post")) {
                        // For alert_post, the network is only checked when View is tapped, before
                        // opening DetailActivity for that post id in notification mode.
                        final String post_id = intent.getExtras().getString("post_id");
                        new AlertDialog.Builder(context).setMessage(body).setTitle(title).setCancelable(true).setPositiveButton("View", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (utilities.isNetworkAvailable(context)) {
                                    Intent intent_detail = new Intent(AddRecipesActivity.this, DetailActivity.class);
                                    intent_detail.putExtra("type", "notification");
                                    intent_detail.putExtra("post_id", post_id);
                                    startActivity(intent_detail);
                                } else {
                                    utilities.errordlg_network(context);
                                }
                            }
                        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }else if (type.equals("alert_images")){
                        // For alert_images, NotificationImagesActivity opens directly with the raw
                        // image_list string, the title and the body.
                        String image_list = intent.getExtras().getString("image_list");
                        Intent intent_images = new Intent(AddRecipesActivity.this, NotificationImagesActivity.class);
                        intent_images.putExtra("image_list", image_list);
                        intent_images.putExtra("body", body);
                        intent_images.putExtra("title", title);
                        startActivity(intent_images);
                    }else if(type.equals("alert_message")){
                        // For alert_message, only an informational dialog is shown, with a single
                        // dismiss button.
                        new AlertDialog.Builder(context).setMessage(body).setTitle(title).setCancelable(true).setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }
        }
    }
    
}
