package com.android.camera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from content URIs within a size budget, and rotates bitmaps.
 */
public final class BitmapUtils {

   private BitmapUtils() { }

   /**
    * Decodes the image at uri, sampled down so its smaller side stays near minSideLength and its
    * pixel count under maxNumOfPixels (-1 leaves either bound out). Returns null when it can't be
    * read.
    */
   public static Bitmap makeBitmap(int minSideLength, int maxNumOfPixels, Uri uri,
         ContentResolver resolver) {
      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
         }
         if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
         }
         options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight,
               minSideLength, maxNumOfPixels);
         options.inJustDecodeBounds = false;
         try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
         }
      } catch (IOException | OutOfMemoryError e) {
         return null;
      }
   }

   private static int computeSampleSize(int width, int height, int minSideLength,
         int maxNumOfPixels) {
      int sampleSize = 1;
      while ((maxNumOfPixels > 0 && (long) (width / sampleSize) * (height / sampleSize) > maxNumOfPixels)
            || (minSideLength > 0 && Math.min(width, height) / (sampleSize * 2) >= minSideLength)) {
         sampleSize *= 2;
      }
      return sampleSize;
   }

   /**
    * Returns bitmap turned by degrees clockwise; the same bitmap when degrees is 0.
    */
   public static Bitmap rotate(Bitmap bitmap, int degrees) {
      if (degrees == 0 || bitmap == null) {
         return bitmap;
      }
      Matrix matrix = new Matrix();
      matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
      Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
            matrix, true);
      if (rotated != bitmap) {
         bitmap.recycle();
      }
      return rotated;
   }
}
