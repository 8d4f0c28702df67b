/*
 * Lets the user create a new channel or edit an existing one, made of a name, a description and an
 * image taken from the camera or gallery, then cropped, compressed and uploaded. The "from" intent
 * extra chooses the mode: in update mode the form is prefilled and the upload can be skipped.
 * Picked and cropped file paths pass between steps through shared static fields on utilities, and
 * convertCompressBitmapToStr finally stores the compressed file in selectedFilePath. On submit the
 * code either uploads the photo with UploadPhotoTask and then sends the channel request with the
 * returned file name, or sends the request directly. One ProgressDialog spans both network steps,
 * and a broadcast receiver shows incoming notifications while the activity exists.
 */
package com.dradalio.cookery.activity;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradalio.cookery.R;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.utils.AnyTaskCallback;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.UploadPhotoTask;
import com.dradalio.cookery.utils.utilities;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChannelActivity extends AppCompatActivity
{
    /**
     * layBack closes the screen without saving; lay_create_channel is the submit button that runs
     * validation and the network steps.
     */
    private RelativeLayout layBack,lay_create_channel;

    /**
     * Both labels are changed to the update wording in onCreate when the mode is "update".
     */
    private TextView text_title,text_create_channel;

    private EditText edit_channel_name,edit_about_channel;

    /**
     * Shows the chosen or existing image; tapping it opens the image source picker.
     */
    private SelectableRoundedImageView image_channel;

    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as the read permission and
     * grantResults[1] as the write permission.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Shared by the upload, the channel request and the image processing tasks; showProgressDialog
     * and hideProgressDialog guard on isShowing so overlapping steps reuse one dialog.
     */
    private ProgressDialog dialog;

    /**
     * selectedFilePath is the local compressed image and stays empty until a new image is picked;
     * selectedPhotoName is the server-side name from the upload response, sent as channel_img.
     */
    private String selectedFilePath,selectedPhotoName;

    /**
     * Preferences file named after the app name; supplies userId and language for the request.
     */
    private SharedPreferences preferences;

    /**
     * Either "create" or "update"; drives validation, the request method and the success message.
     */
    private String from;

    private ImageLoader imageLoader;

    /**
     * channel_id is sent only with update_channel; the other three prefill the form in update
     * mode.
     */
    private String channel_id,channel_title,channel_desc,channel_image;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives while this
     * activity exists.
     */
    private BroadcastReceiver broadcast = new Broadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_channel);
        // Adds this activity to the shared utilities.activity_array list.
        utilities.activity_array.add(this);
        registerReceiver(broadcast, new IntentFilter(Constant.BroadCastNotification));

        ((App)getApplication()).showAd(this,"interstitial",null,null);

        preferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

        // Cannot be cancelled by back or an outside touch, so the user cannot dismiss it while a
        // request runs.
        dialog = new ProgressDialog(this,R.style.LoadingDialogTheme);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        imageLoader = ImageLoader.getInstance();

        layBack = (RelativeLayout)findViewById(R.id.layBack);
        lay_create_channel = (RelativeLayout)findViewById(R.id.lay_create_channel);
        edit_channel_name = (EditText)findViewById(R.id.edit_channel_name);
        edit_about_channel = (EditText)findViewById(R.id.edit_about_channel);
        image_channel = (SelectableRoundedImageView)findViewById(R.id.image_channel);

        text_title = (TextView)findViewById(R.id.text_title);
        text_create_channel = (TextView)findViewById(R.id.text_create_channel);

        layBack.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View view){finish();}});
        image_channel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Choices are matched by their label text below, so a renamed option must also be
                // renamed in the equals checks.
                final CharSequence[] options = {"Take Photo", "Choose Photo","Cancel" };

                AlertDialog.Builder builder = new AlertDialog.Builder(CreateChannelActivity.this);
                builder.setTitle("Choose Image");
                builder.setItems(options, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if (options[item].equals("Take Photo"))
                        {
                            utilities.displayCamera(CreateChannelActivity.this);
                        }
                        else if (options[item].equals("Choose Photo"))
                        {
                            // Gallery needs both storage permissions; when missing they are
                            // requested and onRequestPermissionsResult opens the gallery if both
                            // are granted.
                            if(!hasPermissions())
                            {
                                setPermission();
                            }
                            else
                            {
                                utilities.displayGallery(CreateChannelActivity.this);
                            }
                        }
                        else if (options[item].equals("Cancel"))
                        {
                            // This dialog is the DialogInterface parameter, which hides the
                            // ProgressDialog field, so Cancel closes only the picker.
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });

        lay_create_channel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Keyboard is hidden from both fields before any toast or progress dialog appears.
                utilities.hideKeyboard(CreateChannelActivity.this,edit_channel_name);
                utilities.hideKeyboard(CreateChannelActivity.this,edit_about_channel);

                // Checks run in order (image in create mode, then name, then description) and only
                // the first failure is shown; e.g. create mode with no image and an empty name
                // shows just the image toast.
                if(from.equals("create") && TextUtils.isEmpty(selectedFilePath))
                {
                    Toast.makeText(CreateChannelActivity.this,"Please Add Channel Image", Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(edit_channel_name.getText().toString()))
                {
                    Toast.makeText(CreateChannelActivity.this,"Please Enter Recipe Name", Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(edit_about_channel.getText().toString()))
                {
                    Toast.makeText(CreateChannelActivity.this,"Please Enter About Channel", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Update with no new image sends the request without an upload and without
                    // channel_img; any newly picked image is uploaded first and createChannel then
                    // runs from the upload callback.
                    if(from.equals("update") && TextUtils.isEmpty(selectedFilePath))
                    {
                        createChannel();
                    }
                    else
                    {
                        uploadPhoto();
                    }
                }
            }
        });

        // Set after the listeners are attached; they only read it when clicked, which happens
        // after onCreate returns.
        from = getIntent().getExtras().getString("from");
        if(!TextUtils.isEmpty(from))
        {
            // Only "update" changes the screen; any other value keeps the create labels.
            if(from.equals("update"))
            {
                text_title.setText("Update Channel");
                text_create_channel.setText("Update Channel");

                channel_id = getIntent().getExtras().getString("channel_id");
                channel_title = getIntent().getExtras().getString("channel_title");
                channel_desc = getIntent().getExtras().getString("channel_desc");
                channel_image = getIntent().getExtras().getString("channel_image");

                // Existing image is shown from its URL by ImageLoader; selectedFilePath stays
                // empty, so submitting without picking a new image skips the upload.
                imageLoader.displayImage(channel_image,image_channel);

                edit_channel_name.setText(channel_title);
                edit_about_channel.setText(channel_desc);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(broadcast);
    }

    /**
     * Returns early when already showing so chained steps do not open a second dialog; the custom
     * loading layout is applied after show().
     */
    private void showProgressDialog()
    {
        if(dialog.isShowing())
        {
            return;
        }
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    /**
     * Does nothing when the dialog is not showing, so every failure branch can call it without
     * checking.
     */
    private void hideProgressDialog()
    {
        if(dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    /**
     * Shows the dialog, uploads selectedFilePath and, on an "OK" result, keeps the returned
     * file_name and chains to createChannel while the dialog stays up; every other outcome hides
     * the dialog and shows a toast.
     */
    private void uploadPhoto()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(utilities.isNetworkAvailable(CreateChannelActivity.this))
                {
                    showProgressDialog();
                    new UploadPhotoTask(CreateChannelActivity.this, new AnyTaskCallback()
                    {
                        @Override
                        public void onResult(boolean isSuccessful, Object object)
                        {
                            if(isSuccessful)
                            {
                                try
                                {
                                    // The successful result object is cast to String and parsed as
                                    // JSON; a missing "result" or "file_name" key throws and lands
                                    // in the catch below.
                                    JSONObject jsonObject = new JSONObject((String)object);
                                    if(jsonObject.getString("result").equalsIgnoreCase("OK"))
                                    {
                                        selectedPhotoName = jsonObject.getString("file_name");
                                        createChannel();
                                    }
                                    else
                                    {
                                        hideProgressDialog();
                                        // A server "message" is shown when present, otherwise the
                                        // generic upload error string.
                                        if(jsonObject.has("message"))
                                        {
                                            Toast.makeText(CreateChannelActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            Toast.makeText(CreateChannelActivity.this,getResources().getString(R.string.error_file_upload),Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    hideProgressDialog();

                                    Toast.makeText(CreateChannelActivity.this,getResources().getString(R.string.error_file_upload),Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                hideProgressDialog();
                                // On failure the object is cast to String; an empty or null error
                                // falls back to the generic upload error text.
                                String error = (String)object;
                                if(TextUtils.isEmpty(error))
                                {
                                    Toast.makeText(CreateChannelActivity.this,getResources().getString(R.string.error_file_upload), Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    Toast.makeText(CreateChannelActivity.this,error, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    },selectedFilePath).execute("");
                }
                else
                {
                    // Without a network only the network error dialog appears; no progress dialog
                    // was opened.
                    utilities.errordlg_network(CreateChannelActivity.this);
                }
            }
        });
    }

    /**
     * Checks the network itself because it is reached both from the upload callback and directly
     * from the update-without-image path.
     */
    private void createChannel()
    {
        if(utilities.isNetworkAvailable(CreateChannelActivity.this))
        {
            new createChannel().execute();
        }
        else
        {
            utilities.errordlg_network(CreateChannelActivity.this);
        }
    }

    /**
     * Builds the create or update JSON request, posts it and on an "OK" reply sets the refresh
     * flag and closes the screen.
     */
    private class createChannel extends AsyncTask<Void,Void,String>
    {
        @Override
        protected String doInBackground(Void... voids)
        {
            PostData postData = new PostData(CreateChannelActivity.this);
            JSONObject jsonObject = new JSONObject();
            try
            {
                // Any value other than "create" is sent as update_channel together with
                // channel_id.
                if(from.equals("create"))
                {
                    jsonObject.put("method", "create_channel");
                }
                else
                {
                    jsonObject.put("method", "update_channel");
                    jsonObject.put("channel_id", channel_id);
                }
                // channel_img is added only when a new image was picked; in that case the click
                // handler routed through uploadPhoto, which set selectedPhotoName before calling
                // createChannel.
                if(!TextUtils.isEmpty(selectedFilePath))
                {
                    jsonObject.put("channel_img", selectedPhotoName);
                }
                // Missing preference keys are sent as empty strings.
                jsonObject.put("user_id", preferences.getString("userId",""));
                jsonObject.put("channel_title", edit_channel_name.getText().toString());
                jsonObject.put("channel_desc", edit_about_channel.getText().toString());
                jsonObject.put("language", preferences.getString("language",""));
                URL url = new URL("https://api.example/cook/api/main/index");
                // Returns the response body; a JSON or IO failure falls through to return null,
                // which onPostExecute treats like an empty reply.
                return postData.JSON_POST(url, jsonObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // After an upload the dialog is already showing, so this call returns early and the
            // same dialog stays up.
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            hideProgressDialog();
            if(!TextUtils.isEmpty(s))
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    // Success requires a "result" key equal to "OK" in any letter case.
                    if(jsonObject.has("result") && jsonObject.getString("result").equalsIgnoreCase("OK"))
                    {
                        if(from.equals("create"))
                        {
                            Toast.makeText(CreateChannelActivity.this,"Successfully Created A Channel",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(CreateChannelActivity.this,"Successfully Updated The Channel",Toast.LENGTH_SHORT).show();
                        }
                        // Sets the shared static Constant.isRefresh flag so other code that reads
                        // it can reload, then closes this screen.
                        Constant.isRefresh = true;
                        finish();
                    }
                    else
                    {
                        // Server "message" preferred; otherwise a generic failure toast, also used
                        // for unparseable or empty replies.
                        if(jsonObject.has("message"))
                        {
                            Toast.makeText(CreateChannelActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(CreateChannelActivity.this,"Failed your request! Please try again.",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(CreateChannelActivity.this,"Failed your request! Please try again.",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(CreateChannelActivity.this,"Failed your request! Please try again.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setPermission()
    {
        // Uses utilities.MY_PERMISSIONS_REQUEST, the code checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, utilities.MY_PERMISSIONS_REQUEST);
    }

    private boolean hasPermissions()
    {
        // Before API 23 permissions are granted at install time, so the check is skipped and true
        // is returned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for (String perm : permissions)
            {
                // Returns false on the first permission not granted; true only when both are
                // granted.
                if (ActivityCompat.checkSelfPermission(this,perm) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Builds a text of denied permissions; the gallery opens only when it stays empty, i.e.
        // both index 0 and 1 are granted, e.g. read granted and write denied makes it non-empty
        // and returns silently.
        if (requestCode == utilities.MY_PERMISSIONS_REQUEST)
        {
            String permission = "";
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                permission = permission.concat("READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE");
            }
            if (!(grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED))
            {
                if (TextUtils.isEmpty(permission))
                {
                    permission = permission.concat("READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE");
                }
                else
                {
                    permission = permission.concat(" ,READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE");
                }
            }
            if (!TextUtils.isEmpty(permission))
            {
                return;
            }
            utilities.displayGallery(CreateChannelActivity.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result goes to the else branch, which removes a leftover crop file.
        if (resultCode == Activity.RESULT_OK)
        {
            // Both gallery request codes are handled the same way: the URI becomes a file path in
            // the shared utilities.mSelectedFile, which call_crop reads.
            if (requestCode == utilities.REQUEST_GALLERY || requestCode == utilities.REQUEST_GALLERY + 50)
            {
                try
                {
                    // Any failure here, including a null data intent, lands in the catch and shows
                    // the image not found toast.
                    utilities.mSelectedFile = utilities.getRealPathFromURI(CreateChannelActivity.this, data.getData());
                    if (!TextUtils.isEmpty(utilities.mSelectedFile))
                    {
                        utilities.call_crop(CreateChannelActivity.this);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode == utilities.REQUEST_CAMERA)
            {
                // Camera results carry the file path as a string extra under this key rather than
                // as a URI.
                utilities.mSelectedFile = data.getStringExtra("com.sandrios.sandriosCamera.camera_video_file_path");
                if (!TextUtils.isEmpty(utilities.mSelectedFile))
                {
                    utilities.call_crop(CreateChannelActivity.this);
                }
                else
                {
                    Toast.makeText(this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
                }
            }
            // result of the crop screen
            else if (requestCode == 203)
            {
                // The crop step writes to utilities.strCropedFilePath; compression only starts for
                // an existing, non-empty file.
                File file = new File(utilities.strCropedFilePath);
                if (file.exists() && (file.length() > 0))
                {
                    new convertCompressBitmapToStr().execute();
                }
                // Crop state is reset whether or not compression started.
                utilities.isCropSelected = false;
                utilities.mSelectedFile = "";
            }
        }
        else
        {
            // After a cancelled or failed result with crop state active, the partly created crop
            // file is deleted and its path cleared so it is not reused later.
            if (utilities.isCropSelected && !TextUtils.isEmpty(utilities.strCropedFilePath))
            {
                File file = new File(utilities.strCropedFilePath);
                if (file.exists() && file.delete())
                {
                    Log.d("CropImage", "Created File Removed!");
                }
                utilities.isCropSelected = false;
                utilities.strCropedFilePath = "";
            }
        }
    }

    /**
     * Rotates the image at path with modifyOrientation, saves it with fileSave off the main thread
     * and sends the saved path into the crop step.
     */
    private class SaveImageAsync extends AsyncTask<Void, Void, String>
    {
        String path;

        SaveImageAsync(String path)
        {
            this.path = path;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog();
        }
        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                // An IOException yields null, which onPostExecute treats as no image.
                return utilities.fileSave(utilities.modifyOrientation(path), CreateChannelActivity.this);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(String new_path)
        {
            hideProgressDialog();
            // Stored in the shared field before call_crop because the crop step reads it from
            // there.
            utilities.mSelectedFile = new_path;
            if (!TextUtils.isEmpty(utilities.mSelectedFile))
            {
                utilities.call_crop(CreateChannelActivity.this);
            }
            else
            {
                Toast.makeText(CreateChannelActivity.this, R.string.error_img_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Compresses the cropped file into the app's photos folder, renames it, decodes a preview
     * bitmap, deletes the crop output and records the result in selectedFilePath.
     */
    private class convertCompressBitmapToStr extends AsyncTask<Void, Void, String>
    {
        private Bitmap bitmap;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params)
        {

            // Stays empty on any failure, leaving selectedFilePath empty, so create mode still
            // asks for an image.
            String path = "";
            try
            {
                File file = new File(utilities.strCropedFilePath);

                // Destination is the external storage root, then the app name folder, then
                // utilities.photosFolder.
                String destinationDirectoryPath = Environment.getExternalStorageDirectory()
                        + File.separator
                        + getResources().getString(R.string.app_name)
                        + File.separator
                        + utilities.photosFolder
                        + File.separator;

                // Compressor keeps the image within 640 by 480, written as JPEG at quality 100,
                // into the destination folder.
                File file_new = new Compressor(CreateChannelActivity.this)
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(destinationDirectoryPath)
                        .compressToFile(file);

                if (file_new.exists() && (file_new.length() > 0))
                {
                    // Only colons in the name are replaced, each by the random number and an
                    // underscore; e.g. "a:b.jpg" with 42 becomes "a42_b.jpg", while a name with no
                    // colon is unchanged.
                    int random_int = new Random().nextInt(99999);
                    String name = file_new.getName().replace(":", String.valueOf(random_int) + "_");
                    File file_changed = new File(file_new.getParent(), name);
                    // path and bitmap are set only when the rename succeeds; otherwise both stay
                    // empty or null.
                    boolean isSuccess = file_new.renameTo(file_changed);
                    if (isSuccess)
                    {
                        path = file_changed.getAbsolutePath();
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                    // The crop output is deleted once a compressed file exists, whether or not the
                    // rename worked.
                    if (file.exists() && (file.length() > 0))
                    {
                        file.delete();
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return path;
        }

        @Override
        protected void onPostExecute(String path)
        {
            hideProgressDialog();

            // bitmap is null when compression or the rename failed.
            image_channel.setImageBitmap(bitmap);

            // The only place selectedFilePath is set; it decides in the click handler whether an
            // upload happens.
            selectedFilePath = path;

            // Cleared so the cleanup in onActivityResult will not find a crop path to delete.
            utilities.strCropedFilePath = "";
        }
    }

    /**
     * Handles notification broadcasts by "type": "alert_post" shows a dialog whose View button
     * opens DetailActivity, "alert_images" opens NotificationImagesActivity directly,
     * "alert_message" shows a plain dialog, and other types do nothing.
     */
    private class Broadcast extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            if (intent.getAction().equals(Constant.BroadCastNotification))
            {
                // body and title are read once and used by all three branches.
                final String body = intent.getExtras().getString("body");
                final String title = intent.getExtras().getString("title");
                final String type = intent.getExtras().getString("type");

                if (!TextUtils.isEmpty(type))
                {
                    if (type.equals("alert_post"))
                    {
                        final String post_id = intent.getExtras().getString("post_id");
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        // Network is checked when View is tapped, not when the
                                        // broadcast arrives.
                                        if (utilities.isNetworkAvailable(context))
                                        {
                                            // Opens DetailActivity with type "notification" and
                                            // the post_id carried by the broadcast.
                                            Intent intent_detail = new Intent(CreateChannelActivity.this, DetailActivity.class);
                                            intent_detail.putExtra("type", "notification");
                                            intent_detail.putExtra("post_id", post_id);
                                            startActivity(intent_detail);
                                        }
                                        else
                                        {
                                            utilities.errordlg_network(context);
                                        }
                                    }
                                })
                                .setNegativeButton("Close", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    else if (type.equals("alert_images"))
                    {
                        // image_list is passed on as the same string it arrived as, together with
                        // body and title.
                        String image_list = intent.getExtras().getString("image_list");
                        Intent intent_images = new Intent(CreateChannelActivity.this, NotificationImagesActivity.class);
                        intent_images.putExtra("image_list", image_list);
                        intent_images.putExtra("body", body);
                        intent_images.putExtra("title", title);
                        startActivity(intent_images);
                    }
                    else if (type.equals("alert_message"))
                    {
                        // Information only; the single button just closes the dialog.
                        new AlertDialog.Builder(context)
                                .setMessage(body)
                                .setTitle(title)
                                .setCancelable(true)
                                .setPositiveButton("Ok, Thanks", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            }
        }
    }
}
