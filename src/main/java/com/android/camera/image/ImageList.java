package com.android.camera.image;

import android.net.Uri;

/**
 * A list of images.
 */
public interface ImageList {
     /**
      * Returns the number of images in the list.
      */
     public int getCount();

     /**
      * Returns the image at the given index.
      */
     public ImageItem getImageAt(int location);

     /**
      * Returns the {@link ImageItem}, whose {@link android.net.Uri} is the given
      * {@code uri}.
      */
     public ImageItem getImageForUri(Uri uri);

     /**
      * Reload the image list.
      */
     public abstract void reload();
}
