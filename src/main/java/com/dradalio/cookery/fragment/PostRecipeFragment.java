/*
 * Lets a signed-in user compose and submit a recipe post with a photo, name, directions, category,
 * optional subcategory, ingredients, tags and channel. goToMain resets the form, loads categories
 * from the local database and wires every click handler. onResume then fetches the user's channels
 * once each time the refresh flag is set. Picking a category starts a network fetch that rebuilds
 * the subcategory lists. Submitting is a two-step chain in fixed order: UploadPhotoTask returns a
 * server file name, and only then does uploadPost send the post that refers to it. Every network
 * task shares one progress dialog.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.AddIngredientActivity;
import com.dradalio.cookery.activity.AddTagsActivity;
import com.dradalio.cookery.activity.CreateChannelActivity;
import com.dradalio.cookery.activity.HowToAddRecipeActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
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

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity is cast to MainCategoryActivity in several places (title, top bar, photo
 * picking, switching to MyRecipesFragment), so attaching this fragment to any other activity fails
 * with a ClassCastException on the first of those calls.
 */
public class PostRecipeFragment extends Fragment {

    /**
     * Local store whose getMainCategory rows are JSON strings, each parsed into a MainCategory
     * when the form is reset.
     */
    private MySQLiteHelper mySQLiteHelper;

    private RelativeLayout lay_select_photo, lay_upload_recipe, lay_category, lay_sub_category, lay_add_ingredients, lay_add_tags, lay_channel;
    private ImageView image_recipe;
    private EditText edit_directions, edit_recipe_name;
    private TextView text_add_ingredients, text_add_tags, text_select_category, text_select_sub_category, text_select_channel;

    /**
     * listCategories and listCategoriesStr are filled together in goToMain, so a position in the
     * category dialog indexes both lists identically; rows skipped for cat_id "0" are left out of
     * both, which keeps them aligned.
     */
    private ArrayList<MainCategory> listCategories = new ArrayList<>();
    private ArrayList<String> listCategoriesStr = new ArrayList<>();
    /**
     * Rebuilt by the getSubCategories task on a successful response; listSubCategoriesStr is
     * filled in step with it but gains one trailing "Cancel" entry whenever at least one
     * subcategory exists.
     */
    private ArrayList<SubCategory> listSubCategories = new ArrayList<>();

    /**
     * Filled only by the getMyChannels task, with titles in listChannelsStr at matching positions
     * for the channel dialog.
     */
    private ArrayList<Channel> listChannels = new ArrayList<>();
    private ArrayList<String> listChannelsStr = new ArrayList<>();

    private ArrayList<String> listSubCategoriesStr = new ArrayList<>();

    /**
     * Public so the host activity can hand back results through setSelectedIngredients and
     * setSelectedTags; uploadPost reads whatever lists are held here when it runs.
     */
    public ArrayList<String> selectedIngredients = new ArrayList<>();
    public ArrayList<String> selectedTags = new ArrayList<>();

    /**
     * Preferences file named after the app_name string; this fragment reads isLogin, userId,
     * language and numberHowAddPost from it.
     */
    private SharedPreferences preferences;

    /**
     * filePath is the local photo path from setPhoto, and selectedPhotoName is the server file
     * name returned by the upload step. The ids are the current picks. An empty string means "not
     * chosen"; selectedChannelId starts as null, which TextUtils.isEmpty also treats as empty.
     */
    private String filePath, selectedCatId, selectedSubCatId, selectedChannelId, selectedPhotoName;
    /**
     * One dialog is shared by the photo upload and all three AsyncTasks; showProgressDialog and
     * hideProgressDialog check isShowing, so overlapping tasks never stack or double-dismiss it.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in onCreateView because the login checks in onActivityCreated,
        // onResume and the click handlers all depend on it.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        mySQLiteHelper = new MySQLiteHelper(getActivity());

        // Not cancelable and not dismissible by outside touches, so the user cannot interact with
        // the form while a request is in flight.
        dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_post_recipe, container, false);

        lay_select_photo = (RelativeLayout) rootView.findViewById(R.id.lay_select_photo);
        lay_upload_recipe = (RelativeLayout) rootView.findViewById(R.id.lay_upload_recipe);
        lay_category = (RelativeLayout) rootView.findViewById(R.id.lay_category);
        lay_sub_category = (RelativeLayout) rootView.findViewById(R.id.lay_sub_category);
        lay_add_ingredients = (RelativeLayout) rootView.findViewById(R.id.lay_add_ingredients);
        lay_add_tags = (RelativeLayout) rootView.findViewById(R.id.lay_add_tags);
        lay_channel = (RelativeLayout) rootView.findViewById(R.id.lay_channel);

        image_recipe = (ImageView) rootView.findViewById(R.id.image_recipe);

        edit_directions = (EditText) rootView.findViewById(R.id.edit_directions);
        edit_recipe_name = (EditText) rootView.findViewById(R.id.edit_recipe_name);

        text_add_tags = (TextView) rootView.findViewById(R.id.text_add_tags);
        text_add_ingredients = (TextView) rootView.findViewById(R.id.text_add_ingredients);
        text_select_category = (TextView) rootView.findViewById(R.id.text_select_category);
        text_select_sub_category = (TextView) rootView.findViewById(R.id.text_select_sub_category);
        text_select_channel = (TextView) rootView.findViewById(R.id.text_select_channel);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The form is only initialised when Constant.isGoFragFeatures is set. In that case the
        // fragment number becomes 11, the title is set, goToMain runs, and a logged-out user gets
        // the login dialog tagged "postRecipes".
        if (Constant.isGoFragFeatures) {
            Constant.fragmentNumber = 11;
            ((MainCategoryActivity) getActivity()).text_top_bar.setText("Add Recipe");
            goToMain();

            if (!preferences.getBoolean("isLogin", false)) {
                utilities.errordlg_login(getActivity(), "postRecipes");
            }
        }
    }

    /**
     * Resets the photo, category and subcategory state and empties the ingredient and tag lists in
     * place. Channel lists and selectedChannelId are not touched here, since the getMyChannels
     * task rebuilds them on refresh.
     */
    private void initValue() {
        filePath = "";
        selectedPhotoName = "";
        listCategories.clear();
        listCategoriesStr.clear();
        listSubCategories.clear();
        listSubCategoriesStr.clear();
        selectedSubCatId = "";
        selectedCatId = "";
        selectedIngredients.clear();
        selectedTags.clear();
    }

    /**
     * Stores the caller's list by reference instead of copying it. The label shows the count, e.g.
     * three tags give "3 Tags" and an empty list blanks the label.
     */
    public void setSelectedTags(ArrayList<String> selectedTags) {
        this.selectedTags = selectedTags;
        if (selectedTags.size() == 0) {
            text_add_tags.setText("");
        } else {
            text_add_tags.setText(String.valueOf(selectedTags.size()) + " Tags");
        }
    }

    /**
     * Same pattern as setSelectedTags: the passed list becomes the one sent by uploadPost, and the
     * label reads e.g. "5 Ingredients", or is blank for none.
     */
    public void setSelectedIngredients(ArrayList<String> selectedIngredients) {
        this.selectedIngredients = selectedIngredients;
        if (selectedIngredients.size() == 0) {
            text_add_ingredients.setText("");
        } else {
            text_add_ingredients.setText(String.valueOf(selectedIngredients.size()) + " Ingredients");
        }
    }

    /**
     * Setting filePath to a non-empty path is what lets the first validation check in the upload
     * handler pass.
     */
    public void setPhoto(Bitmap photo, String file_path) {
        image_recipe.setImageBitmap(photo);
        this.filePath = file_path;
    }

    /**
     * For a logged-in user, HowToAddRecipeActivity opens while the stored numberHowAddPost counter
     * is below 3 (values 0, 1 and 2 open it). The counter is only read here. An interstitial ad is
     * requested afterwards, whether or not the guide opened.
     */
    public void afterLogin() {
        if (preferences.getBoolean("isLogin", false)) {
            int numberHowAdd = preferences.getInt("numberHowAddPost", 0);
            if (numberHowAdd < 3) {
                startActivity(new Intent(getActivity(), HowToAddRecipeActivity.class));
            }

            ((App) getActivity().getApplication()).showAd(getActivity(), "interstitial", null, null);
        }
    }

    /**
     * Called from onActivityCreated. It runs initValue before reloading categories, so repeated
     * calls do not append duplicate entries, and it re-registers every click listener on the
     * current views.
     */
    public void goToMain() {

        ((MainCategoryActivity) getActivity()).initTopRight();

        initValue();
        afterLogin();

        // Each stored row is parsed separately. A malformed row is logged and skipped without
        // stopping the loop, and a category whose id is "0" is left out of the pickable list.
        for (int i = 0; i < mySQLiteHelper.getMainCategory().size(); i++) {
            try {
                JSONObject object = new JSONObject(mySQLiteHelper.getMainCategory().get(i));
                MainCategory mainCategory = new MainCategory(object);

                if (!mainCategory.getCat_id().equals("0")) {
                    listCategories.add(mainCategory);
                    listCategoriesStr.add(mainCategory.getCat_name());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Photo picking is delegated to the host activity under the "post_recipe" tag; this
        // fragment only receives the outcome through setPhoto.
        lay_select_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainCategoryActivity) getActivity()).addPhoto("post_recipe");
            }
        });

        lay_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no categories loaded the tap does nothing. Otherwise both keyboards are
                // hidden so the dialog is not covered.
                if (listCategories.size() > 0 && listCategoriesStr.size() > 0) {
                    utilities.hideKeyboard(getActivity(), edit_recipe_name);
                    utilities.hideKeyboard(getActivity(), edit_directions);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    ListView listView = new ListView(getActivity());
                    DialogCommonTextListAdapter adapter = new DialogCommonTextListAdapter(getActivity(), listCategoriesStr);
                    listView.setAdapter(adapter);
                    builder.setTitle("Select Category");
                    builder.setView(listView);
                    final AlertDialog dialog = builder.show();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            // Choosing the same category again does nothing, so an existing
                            // subcategory pick survives. A different category (or the first pick)
                            // stores the id, shows the name and calls getSubCategories, which
                            // clears the subcategory pick before fetching.
                            if (TextUtils.isEmpty(selectedCatId)) {
                                selectedCatId = listCategories.get(position).getCat_id();
                                getSubCategories(listCategories.get(position).getCat_id());
                                text_select_category.setText(listCategories.get(position).getCat_name());
                            } else {
                                if (!selectedCatId.equals(listCategories.get(position).getCat_id())) {
                                    selectedCatId = listCategories.get(position).getCat_id();
                                    getSubCategories(listCategories.get(position).getCat_id());
                                    text_select_category.setText(listCategories.get(position).getCat_name());
                                }
                            }
                        }
                    });
                }
            }
        });

        lay_sub_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only after a successful subcategory fetch has filled both lists; before
                // any category is picked, or when the category has no subcategories, the tap does
                // nothing.
                if (listSubCategories.size() > 0 && listSubCategoriesStr.size() > 0) {
                    utilities.hideKeyboard(getActivity(), edit_recipe_name);
                    utilities.hideKeyboard(getActivity(), edit_directions);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    ListView listView = new ListView(getActivity());
                    DialogCommonTextListAdapter adapter = new DialogCommonTextListAdapter(getActivity(), listSubCategoriesStr);
                    listView.setAdapter(adapter);
                    builder.setTitle("Select SubCategory");
                    builder.setView(listView);
                    final AlertDialog dialog = builder.show();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            // the last entry is the "Cancel" item, which clears the selection
                            if (position == (listSubCategoriesStr.size() - 1)) {
                                text_select_sub_category.setText("");
                                selectedSubCatId = "";
                            } else {
                                // Positions before the trailing Cancel entry map one-to-one onto
                                // listSubCategories; e.g. with three subcategories, positions 0 to
                                // 2 select and position 3 clears.
                                selectedSubCatId = listSubCategories.get(position).getSubcat_id();
                                text_select_sub_category.setText(listSubCategories.get(position).getSubcat_name());
                            }
                        }
                    });
                }
            }
        });

        lay_add_ingredients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddIngredientActivity.class);
                // The current list is passed so the editor can show existing picks. The result is
                // delivered to the host activity under the addIngredientForMain request code, not
                // to this fragment directly.
                intent.putExtra("selectedIngredients", selectedIngredients);
                getActivity().startActivityForResult(intent, utilities.addIngredientForMain);
            }
        });

        lay_add_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddTagsActivity.class);
                intent.putExtra("selectedTags", selectedTags);
                // Same round trip as ingredients, using the addTagForMain request code; the host
                // is expected to pass the returned list to setSelectedTags.
                getActivity().startActivityForResult(intent, utilities.addTagForMain);
            }
        });

        lay_upload_recipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilities.hideKeyboard(getActivity(), edit_recipe_name);
                utilities.hideKeyboard(getActivity(), edit_directions);
                // Checks run in the order photo, name, category, directions, and only the first
                // missing item is reported. Subcategory, ingredients, tags and channel are
                // optional. TextUtils.isEmpty checks length only, so a name of just spaces passes.
                if (preferences.getBoolean("isLogin", false)) {
                    if (TextUtils.isEmpty(filePath)) {
                        Toast.makeText(getActivity(), "Please Add Recipe Photo", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(edit_recipe_name.getText().toString())) {
                        Toast.makeText(getActivity(), "Please Enter Recipe Name", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(selectedCatId)) {
                        Toast.makeText(getActivity(), "Please Select Category", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(edit_directions.getText().toString())) {
                        Toast.makeText(getActivity(), "Please Enter Recipe Directions", Toast.LENGTH_SHORT).show();
                    } else {
                        uploadPhoto();
                    }
                } else {
                    // Logged-out users get the login dialog instead of any validation.
                    utilities.errordlg_login(getActivity(), "postRecipes");
                }
            }
        });

        lay_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With channels loaded, a picker replaces the preselected first channel; with
                // none, the user is offered channel creation instead.
                if (listChannels.size() > 0) {
                    utilities.hideKeyboard(getActivity(), edit_recipe_name);
                    utilities.hideKeyboard(getActivity(), edit_directions);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    ListView listView = new ListView(getActivity());
                    DialogCommonTextListAdapter adapter = new DialogCommonTextListAdapter(getActivity(), listChannelsStr);
                    listView.setAdapter(adapter);
                    builder.setTitle("Select Channel");
                    builder.setView(listView);
                    final AlertDialog dialog = builder.show();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            // Position maps straight into listChannels, because listChannelsStr
                            // holds the same channels in the same order and has no Cancel entry.
                            selectedChannelId = listChannels.get(position).getChannel_id();
                            text_select_channel.setText(listChannels.get(position).getChannel_title());
                        }
                    });
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setTitle("No Channels");
                    alertDialogBuilder.setMessage("You didn't create a channel still. will you create a channel now?");
                    alertDialogBuilder.setNeutralButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Login is checked again at the moment of choosing, since creating a
                            // channel needs a signed-in user; "from" = "create" is passed to
                            // CreateChannelActivity.
                            if (preferences.getBoolean("isLogin", false)) {
                                Intent intent = new Intent(getActivity(), CreateChannelActivity.class);
                                intent.putExtra("from", "create");
                                startActivity(intent);
                            } else {
                                utilities.errordlg_login(getActivity(), "postRecipes");
                            }
                        }
                    });

                    alertDialogBuilder.show();
                }
            }
        });

        // Arms the one-shot refresh so the next onResume loads the user's channels.
        Constant.isRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared even when the user is logged out, so channels load at most once per
        // arming; a user who logs in later only gets channels after goToMain sets the flag again.
        if (Constant.isRefresh) {
            if (preferences.getBoolean("isLogin", false)) {
                getMyChannels();
            }
            Constant.isRefresh = false;
        }
    }

    private void getMyChannels() {
        if (utilities.isNetworkAvailable(getActivity())) {
            new getMyChannels().execute();
        } else {
            utilities.errordlg_network(getActivity());
        }
    }

    /**
     * The subcategory label and id are cleared before the request starts, so a subcategory from
     * the previous category is never posted with the new one.
     */
    private void getSubCategories(String cat_id) {
        text_select_sub_category.setText("");
        selectedSubCatId = "";
        if (utilities.isNetworkAvailable(getActivity())) {
            new getSubCategories(cat_id).execute();
        } else {
            utilities.errordlg_network(getActivity());
        }
    }

    /**
     * The early return keeps a task that starts while another holds the dialog from calling show
     * again. The custom layout is applied after show() so that it replaces the default content.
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

    /**
     * Posts the work to the UI thread, because the dialog and the AsyncTask must be started from
     * it. The upload is given filePath, which the click handler has already checked is non-empty.
     */
    private void uploadPhoto() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (utilities.isNetworkAvailable(getActivity())) {
                    showProgressDialog();
                    new UploadPhotoTask(getActivity(), new AnyTaskCallback() {
                        @Override
                        public void onResult(boolean success, Object object) {
                            // The callback may arrive after the fragment has detached; without
                            // this guard getActivity() and getResources() would fail below.
                            if (getActivity() == null) return;
                            if(success){
                                try {
                                    JSONObject result = new JSONObject((String) object);
                                    // On an "OK" result the server file name is kept and the
                                    // dialog stays up. uploadPost's onPreExecute then finds it
                                    // already showing, so the two steps appear as one continuous
                                    // wait.
                                    if(result.getString("result").equalsIgnoreCase("OK")){
                                        selectedPhotoName = result.getString("file_name");
                                        if(utilities.isNetworkAvailable(getActivity()))
                                            new uploadPost().execute();
                                        else {
                                            hideProgressDialog();
                                            utilities.errordlg_network(getActivity());
                                        }
                                    }else{
                                        hideProgressDialog();
                                        if(result.has("message")){
                                            Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(getActivity(), getResources().getString(R.string.error_file_upload), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    hideProgressDialog();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.error_file_upload), Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                hideProgressDialog();
                                // On failure the callback object is expected to be a String; null
                                // or empty falls back to the generic upload error text.
                                String error = (String) object;
                                if(TextUtils.isEmpty(error)){
                                    Toast.makeText(getActivity(), getResources().getString(R.string.error_file_upload), Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }, filePath).execute("");
                } else {
                    utilities.errordlg_network(getActivity());
                }
            }
        });
    }

    /**
     * Second step of submission; runs only after a successful photo upload has set
     * selectedPhotoName.
     */
    private class uploadPost extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The request carries the user, language, title, directions, category and uploaded
            // file name, and marks the post as not a video.
            PostData postData = new PostData(getActivity());
            JSONObject object = new JSONObject();
            String response = null;
            try {
                object.put("method", "create_post");
                object.put("user_id", preferences.getString("userId", ""));
                object.put("language", preferences.getString("language", ""));
                object.put("post_title", edit_recipe_name.getText().toString());
                object.put("post_desc", edit_directions.getText().toString());
                object.put("post_category", selectedCatId);
                object.put("post_img", selectedPhotoName);
                object.put("is_video", "0");
                // Optional parts are added only when set. Each list becomes a JSON array in its
                // original order, and empty lists or ids leave their keys out entirely.
                if (!TextUtils.isEmpty(selectedSubCatId))
                    object.put("post_subcategory", selectedSubCatId);
                if (selectedIngredients.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (String ingredient : selectedIngredients) {
                        array.put(ingredient);
                    }
                    object.put("ingredients", array);
                }
                if (selectedTags.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (String tag : selectedTags) {
                        array.put(tag);
                    }
                    object.put("ingredient_ids", array);
                }
                if (!TextUtils.isEmpty(selectedChannelId)) {
                    object.put("channel_id", selectedChannelId);
                }

                // All three requests go to this one endpoint; the "method" field selects the
                // server operation.
                URL url = new URL("https://api.recipeserver.example/cook/api/main/index");

                // A JSONException or IOException leaves response null, which onPostExecute reports
                // as a failed request.
                response = postData.JSON_POST(url, object);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is hidden before the detach check, so it never stays on screen even when
            // the fragment is gone.
            hideProgressDialog();
            if (getActivity() == null) return;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Success needs a "result" key equal to "OK", ignoring case. The host then
                    // switches to MyRecipesFragment, creating it the first time it is needed.
                    if (object.has("result") && object.getString("result").equalsIgnoreCase("OK")) {
                        Toast.makeText(getActivity(), "Successfully Uploaded Recipe.\n We will review your recipe and approve it or not.", Toast.LENGTH_SHORT).show();
                        if (((MainCategoryActivity) getActivity()).myRecipesFragment == null)
                            ((MainCategoryActivity) getActivity()).myRecipesFragment = new MyRecipesFragment();
                        ((MainCategoryActivity) getActivity()).switchContent(((MainCategoryActivity) getActivity()).myRecipesFragment);
                    } else {
                        // A non-OK reply shows the server's message if there is one, otherwise the
                        // generic failure text.
                        if (object.has("message")) {
                            Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                        }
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

    /**
     * Fetches the subcategories for the category id captured at construction, so a later change of
     * selectedCatId does not affect a request already running.
     */
    private class getSubCategories extends AsyncTask<Void, Void, String> {
        private String cat_id;

        private getSubCategories(String cat_id) {
            this.cat_id = cat_id;
        }

        @Override
        protected String doInBackground(Void... params) {
            PostData postData = new PostData(getActivity());
            JSONObject object = new JSONObject();
            String response = null;
            try {
                object.put("method", "get_subcategories_from_category_id");
                object.put("cat_id", cat_id);
                // Sends the same is_video "0" flag as the post request, along with the stored
                // language.
                object.put("is_video", "0");
                object.put("language", preferences.getString("language", ""));

                URL url = new URL("https://api.recipeserver.example/cook/api/main/index");

                response = postData.JSON_POST(url, object);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();
            if (getActivity() == null) return;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a successful reply replaces the lists; a failure keeps the previous
                    // subcategory lists on screen. On success both lists are cleared before
                    // refilling, so repeated fetches never accumulate entries.
                    if (object.has("result") && object.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray subcat_data = object.getJSONObject("data").getJSONArray("subcat_data");
                        listSubCategories.clear();
                        listSubCategoriesStr.clear();
                        for (int i = 0; i < subcat_data.length(); i++) {
                            SubCategory category = new SubCategory(subcat_data.getJSONObject(i));
                            listSubCategories.add(category);
                            listSubCategoriesStr.add(category.getSubcat_name());
                        }
                        // Cancel is appended only when at least one subcategory arrived, e.g. two
                        // subcategories give three strings. An empty result leaves both lists
                        // empty and the picker disabled.
                        if (listSubCategoriesStr.size() > 0)
                            listSubCategoriesStr.add("Cancel");
                    } else {
                        if (object.has("message")) {
                            Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
                        }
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

    /**
     * Loads the user's channels from the user data reply, parsing data.user_channels into Channel
     * objects.
     */
    private class getMyChannels extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            PostData postData = new PostData(getActivity());
            JSONObject object = new JSONObject();
            String response = null;
            try {
                object.put("method", "get_user_data");
                object.put("language", preferences.getString("language", ""));
                object.put("user_id", preferences.getString("userId", ""));

                URL url = new URL("https://api.recipeserver.example/cook/api/main/index");

                response = postData.JSON_POST(url, object);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();
            if (getActivity() == null) return;

            // Cleared before parsing, so a network, server or JSON failure leaves no channels, and
            // tapping the channel row then offers channel creation.
            listChannels.clear();
            listChannelsStr.clear();

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("result") && object.getString("result").equalsIgnoreCase("OK")) {

                        JSONObject data = object.getJSONObject("data");

                        // The channels array is read again on every pass; each entry is parsed
                        // into a Channel, and its title is added at the same index as the Channel.
                        for (int i = 0; i < data.getJSONArray("user_channels").length(); i++) {
                            Channel channel = new Channel(data.getJSONArray("user_channels").getJSONObject(i));
                            listChannels.add(channel);
                            listChannelsStr.add(channel.getChannel_title());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // When channels exist, the first is preselected and shown, so a post goes to it unless
            // the user picks another.
            if (listChannels.size() > 0) {
                selectedChannelId = listChannels.get(0).getChannel_id();
                text_select_channel.setText(listChannels.get(0).getChannel_title());
            }
        }
    }

}
