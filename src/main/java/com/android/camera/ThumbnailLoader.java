package com.android.camera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Fetches the media store's thumbnails of images.
 */
public final class ThumbnailLoader {

   private static final ThumbnailLoader instance = new ThumbnailLoader();

   public static ThumbnailLoader getInstance() {
      return instance;
   }

   /**
    * The media store's mini thumbnail of the image with the given ID, or null when it has none.
    */
   public Bitmap getThumbnail(ContentResolver resolver, long id) {
      return MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
            MediaStore.Images.Thumbnails.MINI_KIND, null);
   }
}
