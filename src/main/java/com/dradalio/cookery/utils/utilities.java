/*
 * Static helpers and static shared state for activities: connectivity checks and their dialogs,
 * keyboard hiding, and the photo flow. Camera and gallery are started with the REQUEST_ codes.
 * call_crop sends whatever path is in mSelectedFile to the crop screen together with a fresh
 * output path, so that field must be set first. modifyOrientation and fileSave turn a picked file
 * into an upright JPEG in the cache directory. Because the photo state lives in static fields,
 * every activity reads and writes the same values.
 */
package com.dradalio.cookery.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dradalio.cookery.activity.LoginActivity;
import com.sandrios.sandriosCamera.CameraActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shared helpers: network and login dialogs, the keyboard, and the photo pipeline
 * (camera or gallery, then the crop screen, request code 203).
 */
public class utilities {
    public static ArrayList<Activity> activity_array = new ArrayList<>();

    /**
     * The request codes are distinct so onActivityResult can tell the results apart; the crop
     * screen's 203 lies outside this range.
     */
    public static int toLogin = 1002;
    public static int REQUEST_CAMERA = 1003;
    public static int REQUEST_GALLERY = 1004;
    public static int MY_PERMISSIONS_REQUEST = 1005;
    public static int addIngredientForPost = 1006;
    public static int addTagForPost = 1007;
    public static int addIngredientForMain = 1008;
    public static int addTagForMain = 1009;

    /**
     * mSelectedFile is the crop source, strCropedFilePath the crop output, and isCropSelected
     * becomes true when a crop starts.
     */
    public static String mSelectedFile = "";
    public static String strCropedFilePath = "";
    public static boolean isCropSelected = false;
    public static String photosFolder = "Photos";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline; the tests rely on this to simulate losing the
        // connection.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void errordlg_network(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Network Connection Required!")
                .setMessage("Please connect to the internet and try again.")
                .setPositiveButton("Ok", null)
                .show();
    }

    public static void errordlg_login(final Activity activity, final String from) {
        new AlertDialog.Builder(activity)
                .setMessage("Please log in to continue.")
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // The caller's tag travels to LoginActivity as the "from" extra, and the
                        // outcome returns under the toLogin request code.
                        intent.putExtra("from", from);
                        activity.startActivityForResult(intent, toLogin);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideForceKeyboard(Activity activity) {
        // Falls back to the decor view when nothing has focus, so there is always a window token
        // to hide the keyboard from.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void displayCamera(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), REQUEST_CAMERA);
    }

    public static void displayGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        // file: URIs already carry the path. Other URIs are looked up in the DATA column, falling
        // back to the URI's own path when the query gives no cursor and returning null when it has
        // no rows.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null)
            return uri.getPath();
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed on every return path.
            cursor.close();
        }
    }

    public static void call_crop(Activity activity) {
        // Each crop gets a new cache file named with the current time, so a later crop does not
        // overwrite an earlier output.
        strCropedFilePath = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        isCropSelected = true;
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("source", mSelectedFile);
        intent.putExtra("output", strCropedFilePath);
        // The result comes back under 203, which the caller's onActivityResult must match.
        activity.startActivityForResult(intent, 203);
    }

    public static Bitmap modifyOrientation(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations are handled; flips and other EXIF values count as 0 and
        // leave the bitmap as decoded.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        // A file that fails to decode yields null, which is returned as is.
        if (bitmap == null || degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating 90 degrees swaps the size: a 300×200 bitmap comes back 200×300, with filtering
        // smoothing the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String fileSave(Bitmap bitmap, Context context) throws IOException {
        File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 is the highest JPEG setting; the file is named by current time, like the
        // crop output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }
}
