package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapFileStore {

    private static final String TAG = BitmapFileStore.class.getSimpleName();

    /**
     * Saves the bitmap in the files store
     * 
     * @param context
     *            The interacting context.
     * @param fileName
     *            The name of the file
     * @param bitmap
     *            The bitmap to be stored
     * @return true if the bitmap saved successfully false otherwise
     */
    public static boolean saveBitmap(final Context context, final String fileName, final Bitmap bitmap) {
        boolean saved = true;
        FileOutputStream fos = null;
        try {
            // Writes to the app's private internal storage, replacing any existing file of that
            // name.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Any failure, including a null bitmap or context, is reported as false rather than
            // thrown.
            saved = false;
        } finally {
            closeStream(fos);
        }
        return saved;
    }

    /**
     * Loads the previously saved bitmap from the internal file store
     * 
     * @param context
     *            The interacting context.
     * @param fileName The name of the file
     * @return The bitmap or null if not available in the file store.
     */
    public static Bitmap loadBitmap(final Context context, final String fileName) {
        Bitmap bitmap = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // These options are never passed to decodeStream, so the decoder picks its own config.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        InputStream is = null;
        try {
            is = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {

        } finally {
            closeStream(is);
        }

        return bitmap;
    }

    private static void closeStream(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void closeStream(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Failures are only logged; callers get no signal whether the file was removed.
     */
    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            file.delete();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
