/*
 * Lets the user pick ingredient tags from a grid and hands the selection back to the screen that
 * opened it. It reads the current tag ids from the launching intent, then fetches every ingredient
 * on a background task. Ingredients whose post id is in that selection are marked selected before
 * the grid shows them through ShakeGridAdapter in "add_tag" mode. Pressing back returns
 * selectedTags as the activity result. While the screen is open, a broadcast receiver reacts to
 * notifications; it is registered in onCreate and unregistered in onDestroy.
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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.adapter.ShakeGridAdapter;
import com.dradalio.cookery.model.ShakeIngredient;
import com.dradalio.cookery.model.ShakeModel;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTagsActivity extends AppCompatActivity{

    /**
     * Created once with the activity, so the same instance is passed to both registerReceiver and
     * unregisterReceiver.
     */
    private BroadcastReceiver broadcast = new Broadcast();
    private SharedPreferences preferences;
    private RelativeLayout layBack;
    /**
     * Holds every category model parsed from the response, so their nested ingredient lists can be
     * flattened into one grid list.
     */
    private ArrayList<ShakeModel> listShakeModel = new ArrayList<>();
    private ProgressDialog dialog;
    private GridView gridView;
    /**
     * Holds the post ids treated as selected; onCreate replaces this empty list with the one from
     * the intent, and onBackPressed sends it back.
     */
    public ArrayList<String> selectedTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tag);

        utilities.activity_array.add(this);

        Intent intentData = getIntent();
        // The launching intent must carry extras with a "selectedTags" string list; getExtras() on
        // an intent without extras would make this line throw.
        selectedTags = intentData.getExtras().getStringArrayList("selectedTags");

        preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        dialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        // The dialog cannot be cancelled by back or by an outside touch, so only
        // hideProgressDialog closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));

        layBack = (RelativeLayout) findViewById(R.id.layBack);
        gridView = (GridView) findViewById(R.id.gridView);

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The request runs only when the network is up; otherwise the grid stays empty and only
        // the network error dialog is shown.
        if(utilities.isNetworkAvailable(this)) {
            new GetAllIngredients().execute();
        } else {
            utilities.errordlg_network(this);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(broadcast);
    }

    /**
     * Always reports RESULT_OK, even when nothing changed; the result is set before
     * super.onBackPressed() finishes the activity, so the caller receives it.
     */
    public void onBackPressed(){
        Intent intent = new Intent();
        intent.putExtra("selectedTags",selectedTags);
        setResult(Activity.RESULT_OK,intent);
        super.onBackPressed();
    }

    class Broadcast extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            // Dispatches on the "type" extra. "alert_post" asks first and opens DetailActivity
            // only if View is tapped. "alert_images" opens NotificationImagesActivity straight
            // away. "alert_message" only shows a message. An empty or unknown type does nothing.
            if(intent.getAction().equals(Constant.BroadCastNotification)) {
                String body = intent.getExtras().getString("body");
                String title = intent.getExtras().getString("title");
                String type = intent.getExtras().getString("type");
                if(!TextUtils.isEmpty(type)) {
                    if (type.equals("alert_post")) {
                        // Declared final so the click listener below can capture it.
                        final String post_id = intent.getExtras().getString("post_id");
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                        mBuilder.setMessage(body).setTitle(title).setCancelable(true).setPositiveButton("View", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Network state is checked when the button is tapped, not when the
                                // notification arrives.
                                if(utilities.isNetworkAvailable(context)) {
                                    Intent intent = new Intent(AddTagsActivity.this, DetailActivity.class);
                                    intent.putExtra("type", "notification");
                                    intent.putExtra("post_id", post_id);
                                    startActivity(intent);
                                } else {
                                    utilities.errordlg_network(context);
                                }
                            }
                        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

                    } else if (type.equals("alert_images")) {
                        String image_list = intent.getExtras().getString("image_list");
                        Intent intentNext = new Intent(AddTagsActivity.this, NotificationImagesActivity.class);
                        intentNext.putExtra("image_list", image_list);
                        intentNext.putExtra("body", body);
                        intentNext.putExtra("title", title);
                        startActivity(intentNext);
                    } else if (type.equals("alert_message")) {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                        mBuilder.setMessage(body).setTitle(title).setCancelable(true).setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }
        }
    }

    /**
     * doInBackground returns the raw response text, or null after a JSON or IO failure.
     * onPostExecute runs on the UI thread and treats null or empty text as a failed request.
     */
    private class GetAllIngredients extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            PostData postData = new PostData(AddTagsActivity.this);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("method", "get_all_ingredients");
                // Falls back to an empty string when no language has been stored.
                jsonObject.put("language", preferences.getString("language",""));
                jsonObject.put("api_version", "3");
                return postData.JSON_POST(new URL("https://api.recipes.example/cook/api/main/index"), jsonObject);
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog();
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Counts as success only when "result" equals "OK", ignoring case. Otherwise
                    // the server's "message" is shown if present, else a generic failure toast.
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            ShakeModel shakeModel = new ShakeModel(jsonObj);
                            listShakeModel.add(shakeModel);
                        }
                        // Flattens the categories in order. For example, categories holding 3 and
                        // 2 ingredients give a list of 5. Any ingredient whose post id appears in
                        // selectedTags is flagged before it is added.
                        ArrayList<ShakeIngredient> list = new ArrayList<>();
                        for (int i=0;i<listShakeModel.size();i++){
                            for (int j=0;j<listShakeModel.get(i).getList().size();j++){
                                ShakeIngredient model = listShakeModel.get(i).getList().get(j);
                                if(selectedTags.contains(model.getPost_id())){
                                    model.setSelected(true);
                                }
                                list.add(model);
                            }
                        }
                        ShakeGridAdapter adapterNew = new ShakeGridAdapter(AddTagsActivity.this, list, "add_tag");
                        gridView.setAdapter(adapterNew);
                    } else if(jsonObject.has("message")) {
                        Toast.makeText(AddTagsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddTagsActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddTagsActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AddTagsActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The early return keeps a second call from showing the dialog again. setContentView comes
     * after show() so the custom loading layout replaces the default content set up on first show.
     */
    private void showProgressDialog(){
        if(dialog.isShowing())
            return;
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    private void hideProgressDialog(){
        // Only dismisses a showing dialog, so calling this when nothing is shown has no effect.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
