package com.android.camera.image;

import android.net.Uri;

/**
 * The store images are read from: gives the content URI of an image by its ID.
 */
public interface ImageStore {
   Uri getContentUri(long id);
}
