/*
 * Reads a whole photo file on the background thread, base64-encodes it into an upload_photo JSON
 * request and posts it through PostData. The outcome then goes to the callback on the UI thread.
 * Failures in doInBackground are not thrown: they leave null as the result and a message in
 * errorMessage, which onPostExecute reads after the background step has finished.
 */
package com.dradalio.cookery.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Uploads the photo at filePath (method "upload_photo", the file base64 encoded as "file_data")
 * and reports on the UI thread: onResult(true, reply JSON String) or onResult(false, error text,
 * "" when there is none).
 */
public class UploadPhotoTask extends AsyncTask<String, Void, String> {

    private Context context;
    private AnyTaskCallback callback;
    private String filePath;
    /**
     * Starts empty, so a reply that comes back empty without an exception reports failure with
     * empty text.
     */
    private String errorMessage = "";

    public UploadPhotoTask(Context context, AnyTaskCallback callback, String filePath) {
        this.context = context;
        this.callback = callback;
        this.filePath = filePath;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // An empty or null path fails early without touching the file system or the network.
            if (TextUtils.isEmpty(filePath)) {
                errorMessage = "No photo file to upload.";
                return null;
            }
            byte[] bytes = readFile(new File(filePath));
            JSONObject json = new JSONObject();
            json.put("method", "upload_photo");
            // NO_WRAP keeps the encoded file on one line, with no inserted line breaks inside the
            // JSON string.
            json.put("file_data", Base64.encodeToString(bytes, Base64.NO_WRAP));
            return new PostData(context).JSON_POST(new URL("https://api.example/cook/api/main/index"), json);
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage() == null ? "" : e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        super.onPostExecute(reply);
        if (callback == null) {
            return;
        }
        // Null and empty replies both count as failure.
        if (!TextUtils.isEmpty(reply)) {
            callback.onResult(true, reply);
        } else {
            callback.onResult(false, errorMessage == null ? "" : errorMessage);
        }
    }

    private static byte[] readFile(File file) throws java.io.IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1, so the whole file sits in memory before
            // encoding.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
