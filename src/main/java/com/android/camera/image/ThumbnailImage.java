/*
 * An image item whose decoded bitmaps are turned by a per-instance thumbnail rotation instead of
 * the base class's fixed zero. The overriding getRotation feeds the inherited decodeBitmap path.
 * getFullSizeBitmap fetches its bitmap from the shared thumbnail loader by id and applies the same
 * rotation.
 */
package com.android.camera.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public final class ThumbnailImage extends AbstractImage implements ImageItem {
   private static final String[] ID_PROJECTION = { "_id" };

   /** The rotation applied to the decoded bitmap. */
   private int thumbnailRotation;

   /**
    * The orientation argument goes only to the base class; thumbnailRotation, the last argument,
    * is the angle every bitmap from this item is rotated by.
    */
   public ThumbnailImage(ImageStore store, ContentResolver resolver, long id,
         int orientation, Uri uri, String title, String dataPath,
         long dateTaken, String bucketId, int thumbnailRotation) {
      super(store, resolver, id, orientation, uri, title, dataPath, dateTaken, bucketId);
      this.thumbnailRotation = thumbnailRotation;
   }

   @Override
   public final int getRotation() { return thumbnailRotation; }

   @Override
   public final Bitmap getFullSizeBitmap() {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inDither = false;
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      // The lookup is keyed by imageId, not by uri. A null from the loader is returned as is, with
      // no rotation attempted.
      Bitmap result = com.android.camera.ThumbnailLoader.getInstance().getThumbnail(resolver, imageId);
      return (result != null) ?
            com.android.camera.BitmapUtils.rotate(result, this.thumbnailRotation) : result;
   }
}
