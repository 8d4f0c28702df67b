// Stand-in for the image cropper library: not served here; crops without a screen.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Started for result with String extras "source" (image path) and "output" (path to write): writes
 * the centred square of the source as JPEG to the output and finishes RESULT_OK (with "output" in
 * the result too), or RESULT_CANCELED when the source cannot be read or the output not written.
 */
public class CropImageActivity extends Activity {
    /**
     * The library takes a source Uri and crop options under its own extra keys, lets the user pick
     * the area and returns a CropImage.ActivityResult; this stub reads and returns plain path
     * strings.
     */
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_OUTPUT = "output";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        String output = getIntent().getStringExtra(EXTRA_OUTPUT);
        boolean readable = source != null && new File(source).isFile() && new File(source).length() > 0;
        Bitmap bitmap = readable ? BitmapFactory.decodeFile(source) : null;
        if (bitmap == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        File file = new File(output);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT, output));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
