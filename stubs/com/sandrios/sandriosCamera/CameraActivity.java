// Stand-in for the camera library: there is no camera on this device; it "takes" a plain one-colour photo.
package com.sandrios.sandriosCamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * On create, writes a 640x480 JPEG filled with one colour as camera_<time>.jpg in the external
 * cache dir (or the cache dir) and finishes with RESULT_OK and its path in EXTRA_FILE_PATH
 * (RESULT_CANCELED if it cannot be written).
 */
public class CameraActivity extends Activity {
    public static final String EXTRA_FILE_PATH = "com.sandrios.sandriosCamera.camera_video_file_path";
    /** Colour of the photo (tests may change it). */
    public static int photoColor = Color.rgb(0xd3, 0x8b, 0x4c);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        dir.mkdirs();
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(photoColor);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, file.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
