/*
 * Lets the user pick from a list of common ingredients and saves the picks as one shopping entry
 * when the screen is left. On create it fills list from one of two sources. With a network it uses
 * the server through getCommonData, which also replaces the SQLite cache. Without one it reads
 * that cache for the saved language. The adapter is bound before either load, so both paths only
 * need notifyDataSetChanged. Both the back arrow and the system back key call insertData before
 * closing, and while open the screen turns app notification broadcasts into dialogs or screens.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.adapter.CommonIngredientsAdapter;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.model.CommonIngredient;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonIngredientsActivity extends AppCompatActivity {
    private RelativeLayout layBack;
    private EditText editTitle;
    private ListView listView;
    /**
     * Backing data for adapter; it is only cleared and refilled in place, never replaced, because
     * the adapter holds this same reference.
     */
    private ArrayList<CommonIngredient> list = new ArrayList<>();
    private CommonIngredientsAdapter adapter;

    private SharedPreferences preferences;
    private ProgressDialog dialog;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Ingredients the user has ticked; nothing in this class adds to it, but it is public and
     * insertData reads it, so saving depends on whatever code fills it.
     */
    public ArrayList<CommonIngredient> selectedList = new ArrayList<>();
    /**
     * Created with the activity so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    BroadcastReceiver broadcast = new Broadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_ingredient);
        // Adds this activity to a shared static list in utilities; nothing in this class removes
        // it again.
        utilities.activity_array.add(this);
        //------------register notification receiver--------------
        IntentFilter filter = new IntentFilter(Constant.BroadCastNotification);
        // Must stay paired with the unregisterReceiver in onDestroy; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        registerReceiver(broadcast, filter);

        dialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        // Not cancelable, so the loading state cannot be dismissed by the user while getCommonData
        // runs; only hideProgressDialog closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        mySQLiteHelper = new MySQLiteHelper(this);
        // The preferences file is named after the app name string, and its "language" key (empty
        // if unset) selects which ingredients are fetched, cached and saved.
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

        listView = (ListView) findViewById(R.id.listView);
        editTitle = (EditText) findViewById(R.id.editTitle);
        layBack = (RelativeLayout) findViewById(R.id.layBack);

        // The adapter must exist before loading, since both branches below end with
        // adapter.notifyDataSetChanged.
        setAdapter();
        if (utilities.isNetworkAvailable(CommonIngredientsActivity.this)) {
            new getCommonData().execute();
        } else {
            list.clear();
            // The offline path rebuilds list from cached rows for the current language; if nothing
            // was cached the list stays empty and no message is shown.
            for (int i = 0; i < mySQLiteHelper.getCommonIngredientData(preferences.getString("language", "")).size(); i++) {
                CommonIngredient data = new CommonIngredient(mySQLiteHelper.getCommonIngredientData(preferences.getString("language", "")).get(i));
                list.add(data);
            }
            adapter.notifyDataSetChanged();
        }

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving runs before finish so the entry is stored even though the screen closes
                // right after.
                insertData();
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcast);

    }
    /**
     * Writes only when a title was typed and at least one ingredient is selected, otherwise
     * nothing is stored. For title "Weekly" with Salt and Egg selected it saves
     * {"language":…,"post_title":"Weekly","post_id":"-1","data":[{"Salt":"0"},{"Egg":"0"}]} under
     * key "-1".
     */
    private void insertData() {
        if (!TextUtils.isEmpty(editTitle.getText().toString()) && selectedList.size() > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("language", preferences.getString("language", ""));
                json.put("post_title", editTitle.getText().toString());
                json.put("post_id", "-1");
                JSONArray jsonArray = new JSONArray();
                for (int a = 0; a < selectedList.size(); a++) {
                    JSONObject object = new JSONObject();
                    // Each ingredient becomes its own one-key object mapping its name to "0", so
                    // the array keeps the selection order.
                    object.put(selectedList.get(a).getIngredient(), "0");
                    jsonArray.put(object);
                }
                json.put("data", jsonArray);
                // A JSONException jumps past this call, so a half-built entry is never stored.
                mySQLiteHelper.insertShopData("-1", json.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super so the data is written while the activity is still alive.
        insertData();
        super.onBackPressed();
    }

    private void setAdapter() {
        adapter = new CommonIngredientsAdapter(this, list);
        listView.setAdapter(adapter);
    }

    /**
     * The guard avoids showing twice; setContentView is applied after show() so the custom loading
     * layout replaces the dialog's default content.
     */
    private void showProgressDialog() {
        if (dialog.isShowing())
            return;
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    private void hideProgressDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    class Broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Acts only on the app notification action; type chooses a post dialog, an image
            // screen or a plain message, and an empty or unknown type does nothing.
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
                                            Intent next = new Intent(CommonIngredientsActivity.this, DetailActivity.class);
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
                        // alert_images opens NotificationImagesActivity at once, with no
                        // confirming dialog.
                        final String image_list = intent.getExtras().getString("image_list");
                        Intent next = new Intent(CommonIngredientsActivity.this, NotificationImagesActivity.class);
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
     * Fetches ingredient titles on a background thread; onPreExecute and onPostExecute run on the
     * UI thread, which lets them touch the dialog, list and adapter.
     */
    private class getCommonData extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            PostData postData = new PostData(CommonIngredientsActivity.this);
            JSONObject post_data = new JSONObject();
            try {
                post_data.put("method", "get_common_ingredients");
                post_data.put("language", preferences.getString("language", ""));
                post_data.put("api_version", "3");

                // Returns the raw response body; any JSON or IO error is printed and becomes null,
                // which onPostExecute reports as a failure.
                return postData.JSON_POST(new URL("https://api.example/cook/api/main/index"), post_data);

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
            // Empty or null responses, bad JSON and non-OK results all end in a toast and leave
            // both list and cache unchanged.
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Success needs "result" equal to OK in any letter case; the cache is cleared
                    // only here, so a failed call never wipes the offline data.
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        list.clear();
                        mySQLiteHelper.removeCommonIngredientData();
                        JSONArray result = jsonObject.getJSONArray("data");
                        for (int i = 0; i < result.length(); i++) {
                            String title = result.getJSONObject(i).getString("post_title");
                            CommonIngredient data = new CommonIngredient(title);
                            list.add(data);
                            // Each title is cached with the current language so the offline path
                            // in onCreate can read it back.
                            mySQLiteHelper.insertCommonIngredientData(title, preferences.getString("language", ""));
                        }
                        adapter.notifyDataSetChanged();
                    } else if (jsonObject.has("message")) {
                        Toast.makeText(CommonIngredientsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CommonIngredientsActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CommonIngredientsActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CommonIngredientsActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
