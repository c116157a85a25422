/*
 * Stand-in for the crop library's screen (com.android.camera.CropImage, not served). It has no crop frame for a
 * finger to move: it cuts the centred region of the requested aspect out of the image in the intent's data, scales
 * it to outputX x outputY, saves it to the "output" Uri, and answers with that Uri as the result's action, as
 * callers of the library read it.
 */
package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap source = intent.getParcelableExtra("data");
            if (source == null) {
                InputStream in = getContentResolver().openInputStream(intent.getData());
                source = BitmapFactory.decodeStream(in);
                in.close();
            }
            int aspectX = Math.max(1, intent.getIntExtra("aspectX", 1));
            int aspectY = Math.max(1, intent.getIntExtra("aspectY", 1));
            int width = Math.min(source.getWidth(), source.getHeight() * aspectX / aspectY);
            int height = width * aspectY / aspectX;
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            int outputX = intent.getIntExtra("outputX", width);
            int outputY = intent.getIntExtra("outputY", height);
            if (outputX > 0 && outputY > 0 && (outputX < width || intent.getBooleanExtra("scaleUpIfNeeded", false))) {
                cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
            }
            OutputStream out = "file".equals(saveUri.getScheme())
                    ? new FileOutputStream(saveUri.getPath()) : getContentResolver().openOutputStream(saveUri);
            cropped.compress(Bitmap.CompressFormat.valueOf(intent.getStringExtra("outputFormat")),
                    intent.getIntExtra("outputQuality", 100), out);
            out.close();
            setResult(RESULT_OK, new Intent(saveUri.toString()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
