/*
 * Runs the screen for creating a new recipe post or editing an existing one, chosen by the "from"
 * intent extra, which is "create" or "update". onCreate loads categories from the local database
 * and wires every click handler. It then sets Constant.isRefresh so that onResume loads the user's
 * channels. When the channel request ends, update mode goes on to fetch the post detail and then
 * its subcategories, while create mode preselects the first channel. A photo goes through camera
 * or gallery, then crop, then compression into selectedFilePath. Submitting uploads that photo
 * first, and the returned server file name is sent with the post. All requests share one progress
 * dialog and the selection fields below.
 */
package com.dradalio.cookery.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradalio.cookery.R;
import com.dradalio.cookery.adapter.DialogCommonTextListAdapter;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.db.MySQLiteHelper;
import com.dradalio.cookery.model.Channel;
import com.dradalio.cookery.model.MainCategory;
import com.dradalio.cookery.model.SubCategory;
import com.dradalio.cookery.utils.AnyTaskCallback;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.UploadPhotoTask;
import com.dradalio.cookery.utils.utilities;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in plain fields that the click handlers, the network tasks and onActivityResult
 * all read and write; uploadPost reads them at send time, so whatever they hold when the upload
 * button is pressed is what gets posted.
 */
public class PostRecipeActivity extends AppCompatActivity
{
    /**
     * View references bound once in onCreate through findViewById; the lay_* containers are the
     * tap targets and the text_* views show the current selection.
     */
    private RelativeLayout layBack, lay_select_photo, lay_category, lay_add_ingredients, lay_add_tags;
    private RelativeLayout lay_upload_recipe, lay_sub_category, lay_channel;
    private EditText edit_directions, edit_recipe_name;
    private TextView text_select_category, text_add_ingredients, text_add_tags, text_select_sub_category;
    private TextView text_upload_recipe, text_select_channel, text_title;
    private ImageView image_recipe;

    private SharedPreferences preferences;
    private ProgressDialog dialog;
    private ImageLoader imageLoader;
    /**
     * selectedFilePath is the local path of the compressed photo and stays empty until crop and
     * compression succeed; selectedPhotoName is the file name the upload server returns; post_id
     * is set only in update mode.
     */
    private String selectedFilePath, selectedPhotoName, selectedCatId, post_id;
    /**
     * from holds the intent extra "create" or "update"; old_post_title and old_status come from
     * the fetched detail and decide the status sent on update.
     */
    private String selectedSubCatId, selectedChannelId, from, old_post_title, old_status;

    private MySQLiteHelper mySQLiteHelper;
    /**
     * Both storage permissions are checked together by hasPermissions and requested together by
     * setPermission; onRequestPermissionsResult reads their results in this order.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Registered in onCreate and unregistered in onDestroy, so notification broadcasts are handled
     * only while this activity exists.
     */
    private BroadcastReceiver broadcast = new Broadcast();

    /**
     * Each object list and its String list are filled in step, so an index picked in a dialog
     * built from the String list points at the same item in the object list.
     */
    private ArrayList<MainCategory> listCategories = new ArrayList<>();
    private ArrayList<String> listCategoriesStr = new ArrayList<>();
    private ArrayList<SubCategory> listSubCategories = new ArrayList<>();
    /**
     * For subcategories the String list carries one extra trailing "Cancel" entry when it is
     * non-empty, so it is one longer than listSubCategories.
     */
    private ArrayList<String> listSubCategoriesStr = new ArrayList<>();
    private ArrayList<Channel> listChannels = new ArrayList<>();
    /**
     * Channel lists are cleared and refilled on every getMyChannels response.
     */
    private ArrayList<String> listChannelsStr = new ArrayList<>();

    /**
     * Passed to the ingredient and tag screens and replaced wholesale by the list those screens
     * return; initValue appends the lists fetched for an existing post.
     */
    public ArrayList<String> selectedIngredients = new ArrayList<>();
    public ArrayList<String> selectedTags = new ArrayList<>();


    /**
     * Order matters here: the receiver and helpers are set up before any task can run, and "from"
     * is read at the end because the handlers only use it later, on a tap or after a network
     * reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_recipe);
        utilities.activity_array.add(this);
        registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));

        imageLoader = ImageLoader.getInstance();
        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        mySQLiteHelper = new MySQLiteHelper(this);

        // The how-to screen opens on top of this one whenever the stored counter is below 3; this
        // code only reads the counter and never increments it.
        int numberHowAddPost = preferences.getInt("numberHowAddPost", 0);
        if (numberHowAddPost < 3) {
            Intent intent = new Intent(PostRecipeActivity.this, HowToAddRecipeActivity.class);
            startActivity(intent);
        }

        ((App) getApplication()).showAd(PostRecipeActivity.this, "interstitial", null, null);

        // One non-cancelable dialog is shared by every task; showProgressDialog and
        // hideProgressDialog guard it so chained tasks can keep it open from one request to the
        // next.
        dialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        layBack = (RelativeLayout) findViewById(R.id.layBack);
        lay_select_photo = (RelativeLayout) findViewById(R.id.lay_select_photo);
        lay_upload_recipe = (RelativeLayout) findViewById(R.id.lay_upload_recipe);
        lay_category = (RelativeLayout) findViewById(R.id.lay_category);
        lay_sub_category = (RelativeLayout) findViewById(R.id.lay_sub_category);
        lay_add_ingredients = (RelativeLayout) findViewById(R.id.lay_add_ingredients);
        lay_add_tags = (RelativeLayout) findViewById(R.id.lay_add_tags);
        lay_channel = (RelativeLayout) findViewById(R.id.lay_channel);
        image_recipe = (ImageView) findViewById(R.id.image_recipe);
        edit_directions = (EditText) findViewById(R.id.edit_directions);
        edit_recipe_name = (EditText) findViewById(R.id.edit_recipe_name);
        text_add_tags = (TextView) findViewById(R.id.text_add_tags);
        text_add_ingredients = (TextView) findViewById(R.id.text_add_ingredients);
        text_select_category = (TextView) findViewById(R.id.text_select_category);
        text_select_sub_category = (TextView) findViewById(R.id.text_select_sub_category);
        text_title = (TextView) findViewById(R.id.text_title);
        text_upload_recipe = (TextView) findViewById(R.id.text_upload_recipe);
        text_select_channel = (TextView) findViewById(R.id.text_select_channel);

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each database row is a JSON string; a category with id "0" is left out of the picker,
        // and a row that fails to parse is skipped without stopping the loop.
        for (int i = 0; i < mySQLiteHelper.getMainCategory().size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject(mySQLiteHelper.getMainCategory().get(i));
                MainCategory category = new MainCategory(jsonObject);
                if (!category.getCat_id().equals("0")) {
                    listCategories.add(category);
                    listCategoriesStr.add(category.getCat_name());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Camera capture opens straight away, but the gallery needs the storage permissions; when
        // they are missing they are requested, and onRequestPermissionsResult opens the gallery
        // once both are granted.
        lay_select_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CharSequence[] options = {"Take Photo", "Choose Photo", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(PostRecipeActivity.this);
                builder.setTitle("Choose Image");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Choices are matched by their label text, so these strings must stay
                        // identical to the options array above.
                        if (options[item].equals("Take Photo")) {
                            utilities.displayCamera(PostRecipeActivity.this);
                        } else if (options[item].equals("Choose Photo")) {
                            if (!hasPermissions()) {
                                setPermission();
                            } else {
                                utilities.displayGallery(PostRecipeActivity.this);
                            }
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });

        // When no categories loaded the tap does nothing; otherwise both keyboards are hidden so
        // the dialog is not covered.
        lay_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listCategories.size() > 0 && listCategoriesStr.size() > 0) {
                    utilities.hideKeyboard(PostRecipeActivity.this, edit_recipe_name);
                    utilities.hideKeyboard(PostRecipeActivity.this, edit_directions);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PostRecipeActivity.this);
                    ListView listView = new ListView(PostRecipeActivity.this);
                    DialogCommonTextListAdapter adapter = new DialogCommonTextListAdapter(PostRecipeActivity.this, listCategoriesStr);
                    listView.setAdapter(adapter);

                    builder.setTitle("Select Category");
                    builder.setView(listView);

                    final AlertDialog dialog = builder.show();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            dialog.dismiss();
                            // The first pick, or a pick of a different category, stores the id,
                            // shows the name and reloads subcategories with isRunInit false, which
                            // clears the current subcategory. Picking the category already
                            // selected changes nothing, so its subcategory is kept.
                            if (TextUtils.isEmpty(selectedCatId)) {
                                selectedCatId = listCategories.get(i).getCat_id();
                                text_select_category.setText(listCategories.get(i).getCat_name());
                                getSubCategories(listCategories.get(i).getCat_id(), false);
                            } else if (!selectedCatId.equals(listCategories.get(i).getCat_id())){
                                selectedCatId = listCategories.get(i).getCat_id();
                                text_select_category.setText(listCategories.get(i).getCat_name());
                                getSubCategories(listCategories.get(i).getCat_id(), false);
                            }
                        }
                    });
                }
            }
        });

        // Only opens when a subcategory list has loaded for the chosen category; the list is
        // refilled by getSubCategories each time the category changes.
        lay_sub_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listSubCategories.size() > 0 && listSubCategoriesStr.size() > 0) {
                    utilities.hideKeyboard(PostRecipeActivity.this, edit_recipe_name);
                    utilities.hideKeyboard(PostRecipeActivity.this, edit_directions);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PostRecipeActivity.this);
                    ListView listView = new ListView(PostRecipeActivity.this);
                    DialogCommonTextListAdapter adapter = new DialogCommonTextListAdapter(PostRecipeActivity.this, listSubCategoriesStr);
                    listView.setAdapter(adapter);

                    builder.setTitle("Select SubCategory");
                    builder.setView(listView);

                    final AlertDialog dialog = builder.show();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            dialog.dismiss();
                            // The last row is the "Cancel" entry added in getSubCategories and
                            // clears the subcategory. With 3 subcategories the dialog shows 4
                            // rows; index 3 clears it and indexes 0 to 2 map to listSubCategories.
                            if (i == (listSubCategoriesStr.size() - 1)) {
                                text_select_sub_category.setText("");
                                selectedSubCatId = "";
                            } else {
                                selectedSubCatId = listSubCategories.get(i).getSubcat_id();
                                text_select_sub_category.setText(listSubCategories.get(i).getSubcat_name());
                            }
                        }
                    });
                }
            }
        });

        // The current list is handed over so the child screen starts from it; its reply comes back
        // to onActivityResult under addIngredientForPost.
        lay_add_ingredients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostRecipeActivity.this, AddIngredientActivity.class);
                intent.putExtra("selectedIngredients", selectedIngredients);
                startActivityForResult(intent, utilities.addIngredientForPost);
            }
        });

        // Same round trip as ingredients, with the reply arriving under addTagForPost.
        lay_add_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PostRecipeActivity.this, AddTagsActivity.class);
                intent.putExtra("selectedTags", selectedTags);
                startActivityForResult(intent, utilities.addTagForPost);
            }
        });

        // Checks run in order and the first failure shows its toast and stops; only a form that
        // passes them all reaches the network.
        lay_upload_recipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utilities.hideKeyboard(PostRecipeActivity.this, edit_recipe_name);
                utilities.hideKeyboard(PostRecipeActivity.this, edit_directions);

                // A new post must have a compressed photo, while an update may keep the image
                // already on the server.
                if (from.equals("create") && TextUtils.isEmpty(selectedFilePath)) {
                    Toast.makeText(PostRecipeActivity.this, "Please Add Recipe Photo", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(edit_recipe_name.getText().toString())) {
                    Toast.makeText(PostRecipeActivity.this, "Please Enter Recipe Name", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(selectedCatId)) {
                    Toast.makeText(PostRecipeActivity.this, "Please Select Category", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(edit_directions.getText().toString())) {
                    Toast.makeText(PostRecipeActivity.this, "Please Enter Recipe Directions", Toast.LENGTH_SHORT).show();
                } else {
                    // An update without a new photo sends the post directly. Every other case
                    // uploads the photo first, and uploadPhoto's callback calls uploadPost once
                    // the server returns a file name.
                    if (from.equals("update") && TextUtils.isEmpty(selectedFilePath)) {
                        uploadPost();
                    } else {
                        uploadPhoto();
                    }
                }
            }
        });

        // With channels loaded this shows a picker; with none it offers to open the channel
        // creation screen. The list is reloaded in onResume only while Constant.isRefresh is true.
        lay_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listChannels.size() > 0) {
                    utilities.hideKeyboard(PostRecipeActivity.this, edit_recipe_name);
                    utilities.hideKeyboard(PostRecipeActivity.this, edit_directions);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PostRecipeActivity.this);
                    ListView listView = new ListView(PostRecipeActivity.this);
                    DialogCommonTextListAdapter adapter = new DialogCommonTextListAdapter(PostRecipeActivity.this, listChannelsStr);
                    listView.setAdapter(adapter);

                    builder.setTitle("Select Channel");
                    builder.setView(listView);

                    final AlertDialog dialog = builder.show();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            dialog.dismiss();
                            // The index maps into listChannels because listChannelsStr was filled
                            // in the same order.
                            selectedChannelId = listChannels.get(i).getChannel_id();
                            text_select_channel.setText(listChannels.get(i).getChannel_title());
                        }
                    });
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PostRecipeActivity.this);
                    builder.setCancelable(true);
                    builder.setTitle("No Channels");
                    builder.setMessage("You didn't create a channel still. will you create a channel now?");
                    builder.setNeutralButton("No",
                            new DialogInterface.OnClickListener() {
                                // "No" only closes the dialog.
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(PostRecipeActivity.this, CreateChannelActivity.class);
                                    intent.putExtra("from", "create");
                                    startActivity(intent);
                                }
                            });
                    builder.show();
                }
            }
        });

        // Setting the refresh flag makes the first onResume load channels, which in turn starts
        // the detail fetch in update mode.
        from = getIntent().getExtras().getString("from");
        Constant.isRefresh = true;
    }

    /**
     * The flag is cleared right after the request starts, so returning from a child screen does
     * not reload channels unless something sets the flag again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Constant.isRefresh) {
            getMyChannels();
            Constant.isRefresh = false;
        }
    }

    /**
     * Pairs with registerReceiver in onCreate; a receiver left registered past destruction would
     * leak the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcast);
    }

    /**
     * Reacts to app notification broadcasts while this screen is open and dispatches on the "type"
     * extra; an empty or unknown type does nothing.
     */
    private class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(Constant.BroadCastNotification)){
                final String body = intent.getExtras().getString("body");
                final String title = intent.getExtras().getString("title");
                final String type = intent.getExtras().getString("type");
                if (!TextUtils.isEmpty(type)) {
                    switch (type) {
                        case "alert_post":
                            // Shows the notification in a dialog whose "View" button opens the
                            // post in DetailActivity, but only when the network is available;
                            // otherwise it shows the network error dialog.
                            final String post_id = intent.getExtras().getString("post_id");
                            new AlertDialog.Builder(context).setMessage(body).setTitle(title).setCancelable(true)
                                    .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            if (utilities.isNetworkAvailable(context)) {
                                                Intent intent = new Intent(PostRecipeActivity.this, DetailActivity.class);
                                                intent.putExtra("type", "notification");
                                                intent.putExtra("post_id", post_id);
                                                startActivity(intent);
                                            } else {
                                                utilities.errordlg_network(context);
                                            }
                                        }
                                    }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            break;
                        // The images notification opens its screen at once, with no dialog first,
                        // passing the image list, body and title through.
                        case "alert_images":
                            final String image_list = intent.getExtras().getString("image_list");
                            Intent intent_images = new Intent(PostRecipeActivity.this, NotificationImagesActivity.class);
                            intent_images.putExtra("image_list", image_list);
                            intent_images.putExtra("body", body);
                            intent_images.putExtra("title", title);
                            startActivity(intent_images);
                            break;
                        case "alert_message":
                            // A plain message only needs an acknowledgement, so the dialog has a
                            // single dismiss button.
                            new AlertDialog.Builder(context).setMessage(body).setTitle(title).setCancelable(true)
                                    .setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Starts the detail fetch only when the network is available; offline, the network error
     * dialog is shown and no request is sent.
     */
    private void getDetail() {
        if (utilities.isNetworkAvailable(PostRecipeActivity.this)) {
            new getDetail().execute();
        } else {
            utilities.errordlg_network(PostRecipeActivity.this);
        }
    }

    /**
     * Fetches the existing post by post_id with the device's ANDROID_ID as device_key. A JSON or
     * IO failure returns null, which onPostExecute treats like an empty response.
     */
    private class getDetail extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            PostData postData = new PostData(getApplicationContext());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", "get_post_detail");
                jsonObject.put("post_id", post_id);
                jsonObject.put("device_key", android_id);
                jsonObject.put("api_version", "3");
                return postData.JSON_POST(new URL("https://recipes.example/cook/api/main/index"), jsonObject);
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
            // If the dialog is already up from getMyChannels this call returns at once, so one
            // dialog covers the whole chain.
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // On success the dialog is deliberately left open: the subcategory task that follows
            // finds it showing and hides it when it ends. Every failure path hides it here.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        initValue(jsonData);
                        // isRunInit true keeps the subcategory id that initValue just stored, and
                        // after loading the list initSubValue shows its name.
                        getSubCategories(jsonData.getString("post_category"), true);
                    } else {
                        hideProgressDialog();
                        if (jsonObject.has("message")) {
                            Toast.makeText(PostRecipeActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PostRecipeActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    hideProgressDialog();
                    e.printStackTrace();
                    Toast.makeText(PostRecipeActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                hideProgressDialog();
                Toast.makeText(PostRecipeActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the form from the fetched post. The category label is found by scanning
     * listCategories; if no entry matches, the label stays blank but the id is still stored. The
     * channel can only be matched because getMyChannels filled listChannels before it started this
     * fetch.
     */
    private void initValue(JSONObject jsonData) throws JSONException {
        old_status = jsonData.getString("post_status");
        old_post_title = jsonData.getString("post_title");
        imageLoader.displayImage(jsonData.getString("post_img"), image_recipe);
        edit_recipe_name.setText(jsonData.getString("post_title"));
        edit_directions.setText(jsonData.getString("post_desc"));
        // The loop does not stop at the first match, so with duplicate ids the last matching name
        // wins.
        for (MainCategory category : listCategories) {
            if (category.getCat_id().equals(jsonData.getString("post_category"))) {
                text_select_category.setText(category.getCat_name());
            }
        }

        selectedCatId = jsonData.getString("post_category");
        selectedSubCatId = jsonData.getString("post_subcategory");

        // Entries are appended to whatever the list already holds; the count label updates only
        // when at least one is present.
        JSONArray array_ingredients = jsonData.getJSONArray("ingredients");
        for (int i = 0; i < array_ingredients.length(); i++) {
            selectedIngredients.add(array_ingredients.getString(i));
        }

        if (selectedIngredients.size() > 0) {
            text_add_ingredients.setText(String.valueOf(selectedIngredients.size()) + " Ingredients");
        }

        // Tags are read from "ingredient_ids", the same key uploadPost uses to send them back.
        JSONArray array_tags = jsonData.getJSONArray("ingredient_ids");
        for (int i = 0; i < array_tags.length(); i++) {
            selectedTags.add(array_tags.getString(i));
        }

        if (selectedTags.size() > 0) {
            text_add_tags.setText(String.valueOf(selectedTags.size()) + " Tags");
        }

        // channel_id is optional; the channel is preselected only when it matches one of the
        // user's channels, otherwise the selection stays as it was.
        if (jsonData.has("channel_id")) {
            String channel_id = jsonData.getString("channel_id");
            if (!TextUtils.isEmpty(channel_id) && listChannels.size() > 0) {
                for (int i = 0; i < listChannels.size(); i++) {
                    if (channel_id.equals(listChannels.get(i).getChannel_id())) {
                        selectedChannelId = listChannels.get(i).getChannel_id();
                        text_select_channel.setText(listChannels.get(i).getChannel_title());
                    }
                }
            }
        }
    }

    /**
     * Shows the name of the stored subcategory id once the list has loaded; with no match the
     * label is left unchanged while the id remains set.
     */
    private void initSubValue() {
        for (SubCategory subCategory : listSubCategories) {
            if (subCategory.getSubcat_id().equals(selectedSubCatId)) {
                text_select_sub_category.setText(subCategory.getSubcat_name());
            }
        }
    }

    /**
     * Starts the channel fetch only when the network is available, otherwise shows the network
     * error dialog.
     */
    private void getMyChannels() {
        if (utilities.isNetworkAvailable(PostRecipeActivity.this)) {
            new getMyChannels().execute();
        } else {
            utilities.errordlg_network(PostRecipeActivity.this);
        }
    }

    /**
     * Requests the user's data with the stored language and userId; only the "user_channels" array
     * in the reply is used.
     */
    private class getMyChannels extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            PostData postData = new PostData(PostRecipeActivity.this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", "get_user_data");
                jsonObject.put("language", preferences.getString("language", ""));
                jsonObject.put("user_id", preferences.getString("userId", ""));
                return postData.JSON_POST(new URL("https://recipes.example/cook/api/main/index"), jsonObject);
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
            // The lists are cleared before parsing, so a failed or empty reply leaves them empty
            // and the channel picker offers to create a channel instead.
            listChannels.clear();
            listChannelsStr.clear();
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        for (int i = 0; i < jsonData.getJSONArray("user_channels").length(); i++) {
                            Channel channel = new Channel(jsonData.getJSONArray("user_channels").getJSONObject(i));
                            listChannels.add(channel);
                            listChannelsStr.add(channel.getChannel_title());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs whether or not the request succeeded. Update mode relabels the screen, reads
            // post_id and fetches the detail with the dialog still open; create mode closes the
            // dialog and preselects the first channel. For example, with channels A and B a new
            // post defaults to A.
            if (!TextUtils.isEmpty(from) && from.equals("update")) {
                text_title.setText("Update Recipe");
                text_upload_recipe.setText("Update Recipe");
                post_id = getIntent().getExtras().getString("post_id");
                getDetail();
            } else {
                hideProgressDialog();
                if (listChannels.size() > 0) {
                    selectedChannelId = listChannels.get(0).getChannel_id();
                    text_select_channel.setText(listChannels.get(0).getChannel_title());
                }
            }
        }
    }

    /**
     * With isRunInit false, for a category the user just picked, the old subcategory is cleared
     * before the request, so a failed fetch still leaves no stale subcategory selected.
     */
    private void getSubCategories(String cat_id, boolean isRunInit) {
        if (!isRunInit) {
            text_select_sub_category.setText("");
            selectedSubCatId = "";
        }

        if (utilities.isNetworkAvailable(PostRecipeActivity.this)) {
            new getSubCategories(cat_id, isRunInit).execute();
        } else {
            utilities.errordlg_network(PostRecipeActivity.this);
        }
    }

    /**
     * Fetches the subcategories of one category with is_video "0" and the stored language; the
     * constructor arguments are kept for the request and the reply.
     */
    private class getSubCategories extends AsyncTask<Void, Void, String> {
        private String cat_id;
        private boolean isRunInit;

        private getSubCategories(String cat_id, boolean isRunInit) {
            this.cat_id = cat_id;
            this.isRunInit = isRunInit;
        }

        @Override
        protected String doInBackground(Void... voids) {
            PostData postData = new PostData(PostRecipeActivity.this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", "get_subcategories_from_category_id");
                jsonObject.put("cat_id", cat_id);
                jsonObject.put("is_video", "0");
                jsonObject.put("language", preferences.getString("language", ""));
                return postData.JSON_POST(new URL("https://recipes.example/cook/api/main/index"), jsonObject);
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
            // Hiding first ends the dialog chain that began in getMyChannels or getDetail,
            // whatever the reply holds.
            hideProgressDialog();
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("subcat_data");
                        // The lists are replaced only on an "OK" reply; on a failure the previous
                        // category's subcategories stay in the lists.
                        listSubCategories.clear();
                        listSubCategoriesStr.clear();
                        for (int i = 0; i < array.length(); i++) {
                            SubCategory subCategory = new SubCategory(array.getJSONObject(i));
                            listSubCategories.add(subCategory);
                            listSubCategoriesStr.add(subCategory.getSubcat_name());
                        }
                        // "Cancel" is appended only to a non-empty list, which keeps the picker's
                        // last-row rule: there is always exactly one real entry per index before
                        // it.
                        if (listSubCategoriesStr.size() > 0)  {
                            listSubCategoriesStr.add("Cancel");
                        }

                        if (isRunInit) {
                            initSubValue();
                        }
                    } else {
                        if (jsonObject.has("message")) {
                            Toast.makeText(PostRecipeActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PostRecipeActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PostRecipeActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PostRecipeActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns early when already showing so chained tasks do not show it twice. The custom layout
     * is set after show so it replaces the dialog's default content.
     */
    private void showProgressDialog() {
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    /**
     * Safe to call from every path because it only dismisses a dialog that is showing.
     */
    private void hideProgressDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Posts to the UI thread, shows the shared dialog and uploads selectedFilePath with
     * UploadPhotoTask. The callback receives the server reply as a String on success, or an error
     * message on failure.
     */
    private void uploadPhoto() {
        PostRecipeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (utilities.isNetworkAvailable(PostRecipeActivity.this)) {
                    showProgressDialog();
                    new UploadPhotoTask(PostRecipeActivity.this, new AnyTaskCallback() {
                        @Override
                        public void onResult(boolean isSuccess, Object result) {
                            if (isSuccess) {
                                try {
                                    JSONObject jsonObject = new JSONObject((String) result);
                                    // A missing "result" key throws JSONException and lands in the
                                    // catch below with the generic upload error.
                                    if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                                        // The stored file name is sent as post_img; uploadPost is
                                        // called with the dialog still showing, so its
                                        // onPreExecute leaves it as it is.
                                        selectedPhotoName = jsonObject.getString("file_name");
                                        uploadPost();
                                    } else {
                                        hideProgressDialog();
                                        if (jsonObject.has("message")) {
                                            Toast.makeText(PostRecipeActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(PostRecipeActivity.this,
                                                    getResources().getString(R.string.error_file_upload), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    hideProgressDialog();
                                    Toast.makeText(PostRecipeActivity.this,
                                            getResources().getString(R.string.error_file_upload), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                hideProgressDialog();
                                // On failure the result is treated as a message String; an empty
                                // one falls back to the upload error resource, shown as a long
                                // toast.
                                String msg = (String) result;
                                if (TextUtils.isEmpty(msg)) {
                                    Toast.makeText(PostRecipeActivity.this,
                                            getResources().getString(R.string.error_file_upload), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(PostRecipeActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }, selectedFilePath).execute("");
                } else {
                    utilities.errordlg_network(PostRecipeActivity.this);
                }
            }
        });
    }

    /**
     * Starts the post request only when the network is available; offline, the network error
     * dialog is shown and the dialog opened by uploadPhoto stays up.
     */
    private void uploadPost() {
        if (utilities.isNetworkAvailable(PostRecipeActivity.this)) {
            new uploadPost().execute();
        } else {
            utilities.errordlg_network(PostRecipeActivity.this);
        }
    }

    /**
     * Builds a create_post or update_post request from the current form state and sends it; a JSON
     * or IO failure returns null, which onPostExecute reports as a failed request.
     */
    private class uploadPost extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            PostData sendData = new PostData(PostRecipeActivity.this);
            JSONObject uploadData = new JSONObject();

            try {
                // Update keeps the post's previous status unless a new photo was chosen or the
                // title changed, in which case the status becomes "No". Example: editing only the
                // directions of "Soup" keeps old_status; renaming it to "Stew" sends "No".
                if (from.equals("update")) {
                    uploadData.put("method", "update_post");
                    uploadData.put("post_id", post_id);
                    uploadData.put("post_status", old_status);
                    if (!TextUtils.isEmpty(selectedFilePath) ||
                            !edit_recipe_name.getText().toString().equals(old_post_title)) {
                        uploadData.put("post_status", "No");
                    }
                } else {
                    uploadData.put("method", "create_post");
                }
                uploadData.put("user_id", preferences.getString("userId", ""));
                uploadData.put("language", preferences.getString("language", ""));
                uploadData.put("post_title", edit_recipe_name.getText().toString());
                uploadData.put("post_desc", edit_directions.getText().toString());
                uploadData.put("post_category", selectedCatId);
                // In an update without a new photo selectedPhotoName is null, and Android's
                // JSONObject.put with a null value removes the key, so post_img is left out of
                // that request.
                uploadData.put("post_img", selectedPhotoName);
                uploadData.put("is_video", "0");

                // Optional fields go out only when set, so an empty subcategory, ingredient list,
                // tag list or channel is left out of the request rather than sent empty.
                if (!TextUtils.isEmpty(selectedSubCatId)) {
                    uploadData.put("post_subcategory", selectedSubCatId);
                }

                if (selectedIngredients.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (String ingredient : selectedIngredients) {
                        array.put(ingredient);
                    }
                    uploadData.put("ingredients", array);
                }

                if (selectedTags.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (String tag : selectedTags) {
                        array.put(tag);
                    }
                    uploadData.put("ingredient_ids", array);
                }

                if (!TextUtils.isEmpty(selectedChannelId)) {
                    uploadData.put("channel_id", selectedChannelId);
                }

                return sendData.JSON_POST(new URL("https://recipes.example/cook/api/main/index"), uploadData);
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
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // On success the shared refresh flag is set and the screen closes; on any failure the
            // form stays open with its values, so the user can submit again.
            hideProgressDialog();
            if (!TextUtils.isEmpty(res)) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        Toast.makeText(PostRecipeActivity.this,
                                "Successfully Uploaded Recipe.\n We will review your recipe and approve it or not.", Toast.LENGTH_SHORT).show();
                        Constant.isRefresh = true;
                        finish();
                    } else {
                        if (jsonObject.has("message")) {
                            Toast.makeText(PostRecipeActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PostRecipeActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PostRecipeActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PostRecipeActivity.this, "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requests both storage permissions under one request code, which onRequestPermissionsResult
     * filters on.
     */
    private void setPermission() {
        ActivityCompat.requestPermissions(this, permissions, utilities.MY_PERMISSIONS_REQUEST);
    }

    /**
     * Below Android M permissions are granted at install, so this returns true; on M and above it
     * returns false at the first permission not granted.
     */
    private boolean hasPermissions() {
        int res = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perms : permissions) {
                res = ActivityCompat.checkSelfPermission(this, perms);
                if (res != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The gallery opens only when both results are granted; the denied string serves as a flag,
     * and when it is non-empty the method returns without telling the user.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == utilities.MY_PERMISSIONS_REQUEST) {
            String denied = "";
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                denied = "READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE";
            }

            if (!(grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                if (TextUtils.isEmpty(denied)) {
                    denied = denied + "READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE";
                } else {
                    denied = denied + " ,READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE";
                }
            }

            if (!TextUtils.isEmpty(denied)) {
                return;
            }

            utilities.displayGallery(PostRecipeActivity.this);
        }
    }

    /**
     * Dispatches on the request code when the result is OK. Any other result only cleans up an
     * unfinished crop output file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Both request codes are treated as gallery picks; the chosen content URI is turned
            // into a file path and handed on to the crop screen.
            if (requestCode == utilities.REQUEST_GALLERY || requestCode == (utilities.REQUEST_GALLERY + 50)) {
                try {
                    utilities.mSelectedFile = utilities.getRealPathFromURI(PostRecipeActivity.this, data.getData());
                    if (!TextUtils.isEmpty(utilities.mSelectedFile)) {
                        utilities.call_crop(PostRecipeActivity.this);
                    } else {
                        Toast.makeText(PostRecipeActivity.this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any failure while resolving the picked image shows the same image-not-found
                    // toast as an empty path.
                    Toast.makeText(PostRecipeActivity.this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == utilities.REQUEST_CAMERA) {
                // The camera screen returns the captured file path in this extra; an empty path
                // means nothing usable was captured.
                utilities.mSelectedFile = data.getStringExtra("com.sandrios.sandriosCamera.camera_video_file_path");
                if (!TextUtils.isEmpty(utilities.mSelectedFile)) {
                    utilities.call_crop(PostRecipeActivity.this);
                } else {
                    Toast.makeText(PostRecipeActivity.this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 203) { // Crop finished
                // Compression starts only when the crop produced a non-empty file. The selection
                // flags are reset either way; strCropedFilePath is cleared later by the
                // compression task.
                File file = new File(utilities.strCropedFilePath);
                if (file.exists() && file.length() > 0) {
                    new convertCompressBitmapToStr().execute();
                }
                utilities.isCropSelected = false;
                utilities.mSelectedFile = "";
            } else if (requestCode == utilities.addTagForPost) {
                // The child screen's list replaces the current one outright. Example: returning 3
                // tags shows "3 Tags", and returning an empty list clears the label.
                selectedTags = data.getExtras().getStringArrayList("selectedTags");
                if (selectedTags != null) {
                    if (selectedTags.size() == 0) {
                        text_add_tags.setText("");
                    } else {
                        text_add_tags.setText(String.valueOf(selectedTags.size()) + " Tags");
                    }
                }
            } else if (requestCode == utilities.addIngredientForPost) {
                selectedIngredients = data.getExtras().getStringArrayList("selectedIngredients");
                if (selectedIngredients != null) {
                    if (selectedIngredients.size() == 0) {
                        text_add_ingredients.setText("");
                    } else {
                        text_add_ingredients.setText(String.valueOf(selectedIngredients.size()) + " Ingredients");
                    }
                }
            }
        } else {
            // A cancelled crop may leave a created output file behind, so it is deleted and the
            // crop state reset, letting the next crop start clean.
            if (utilities.isCropSelected && !TextUtils.isEmpty(utilities.strCropedFilePath)) {
                File file = new File(utilities.strCropedFilePath);
                if (file.exists()) {
                    if (file.delete()) {
                        Log.d("CropImage", "Created File Removed!");
                    }
                }
                utilities.isCropSelected = false;
                utilities.strCropedFilePath = "";
            }
        }
    }

    /**
     * Corrects the orientation of the image at path, saves a copy through utilities and then opens
     * the crop screen on that copy; a save failure shows the image-not-found toast.
     */
    private class SaveImageAsync extends AsyncTask<Void, Void, String> {
        String path;

        SaveImageAsync(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                return utilities.fileSave(utilities.modifyOrientation(path), PostRecipeActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            hideProgressDialog();
            utilities.mSelectedFile = res;
            if (!TextUtils.isEmpty(utilities.mSelectedFile)) {
                utilities.call_crop(PostRecipeActivity.this);
            } else {
                Toast.makeText(PostRecipeActivity.this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shrinks the cropped image to at most 640x480 as JPEG at quality 100 in the app's photo
     * folder on external storage, renames it, decodes it for the preview and deletes the crop
     * file. It returns "" on any failure, so selectedFilePath stays empty and the create form asks
     * for a photo again.
     */
    private class convertCompressBitmapToStr extends AsyncTask<Void, Void, String> {
        private Bitmap bitmap;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String filePath = "";
            try {
                File file = new File(utilities.strCropedFilePath);

                String strDradalioPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) +
                        File.separator + utilities.photosFolder + File.separator;
                File compressedImageFile = new Compressor(PostRecipeActivity.this)
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(strDradalioPath)
                        .compressToFile(file);

                if (compressedImageFile.exists() && compressedImageFile.length() > 0) {
                    Random generator = new Random();
                    // nextInt(99999) yields 0 to 99998; every ":" in the name is replaced by that
                    // number plus "_". Example: "a:b.jpg" with n = 42 becomes "a42_b.jpg".
                    int n = 99999;
                    n = generator.nextInt(n);
                    String mName = compressedImageFile.getName().replace(":", String.valueOf(n) + "_");
                    File mSave = new File(compressedImageFile.getParent(), mName);
                    // If the rename fails, filePath stays "" and the bitmap stays null, but the
                    // crop file is still removed below.
                    if (compressedImageFile.renameTo(mSave)) {
                        filePath = mSave.getAbsolutePath();
                        bitmap = BitmapFactory.decodeFile(filePath);
                    }

                    if (file.exists() && file.length() > 0) {
                        file.delete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return filePath;
        }

        @Override
        protected void onPostExecute(String res) {
            hideProgressDialog();
            // A null bitmap clears the preview, matching the empty selectedFilePath from a failed
            // compression; the crop path is cleared so the cancel branch of onActivityResult finds
            // nothing to delete.
            image_recipe.setImageBitmap(bitmap);
            selectedFilePath = res;
            utilities.strCropedFilePath = "";
        }
    }

}
