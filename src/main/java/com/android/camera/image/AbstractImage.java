package com.android.camera.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

public abstract class AbstractImage implements ImageItem {

   protected ImageStore store;
   protected ContentResolver resolver;
   protected long imageId;

   /** The orientation for this image. */
   protected final int rotation;

   /** The picture URI. */
   protected Uri uri;

   /** The picture title */
   protected String title;

   /** The picture data path */
   protected String dataPath;

   /** The picture taken date. */
   private final long dateTaken;

   /** The bucket ID */
   private String bucketId;

   /**
    * -1 marks a value not yet worked out.
    */
   private int cachedOrientation = -1;
   private int cachedDisplayIndex = -1;

   protected AbstractImage(ImageStore store, ContentResolver resolver, long id,
         int orientation, Uri uri, String title, String dataPath,
         long dateTaken, String bucketId) {
      this.store = store;
      this.resolver = resolver;
      this.imageId = id;
      this.rotation = orientation;
      this.uri = uri;
      this.title = title;
      this.dataPath = dataPath;
      this.dateTaken = dateTaken;
      this.bucketId = bucketId;
   }

   @Override
   public final String getTitle() { return title; }

   /**
    * A thumbnail image equals this item if their URIs are the same.
    */
   @Override
   public boolean equals(Object obj) {
      // Only a ThumbnailImage can equal this item, even when both share a URI; hashCode uses the
      // URI to stay consistent.
      return ((obj != null) && (obj instanceof ThumbnailImage)) &&
             uri.equals(((ThumbnailImage) obj).uri);
   }

   @Override
   public int hashCode() {
      return uri.hashCode();
   }

   @Override
   public final Bitmap getThumbnail() {
      // A width of -1 leaves the size bounded only by the pixel budget, 1048576 pixels, such as
      // 1024 by 1024.
      return decodeBitmap(-1, 1048576);
   }

   public Bitmap decodeBitmap(int targetWidth, int targetSize) {
      Bitmap result = null;
      // The URI comes from the store by ID, not from the uri field, so the two can differ.
      Uri uri = store.getContentUri(imageId);
      if (uri != null) {
         result = com.android.camera.BitmapUtils.makeBitmap(
               targetWidth, targetSize, uri, resolver);
         if (result != null) {
            // Rotate the decoded bitmap by this item's rotation.
            int orientation = getRotation();
            // Uses getRotation rather than the rotation field, so subclasses choose the angle used
            // for decoding.
            result = com.android.camera.BitmapUtils.rotate(result, orientation);
         }
      }
      return result;
   }

   public final Uri getUri() { return uri; }

   @Override
   public final long getDateTaken() { return dateTaken; }

   /**
    * Returns the rotation applied to decoded bitmaps; 0 unless overridden.
    */
   public int getRotation() { return 0; }

   @Override
   public final String getBucketId() { return bucketId; }

   @Override
   public String toString() { return this.uri.toString(); }
}
