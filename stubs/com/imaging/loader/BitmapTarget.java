/*
 * Stand-in for the image loader the playback notification uses (com.imaging.loader, not served): the target that
 * receives a loaded bitmap.
 */
package com.imaging.loader;

import android.graphics.Bitmap;

public interface BitmapTarget {
    void onBitmapLoaded(Bitmap bitmap);
    void onBitmapFailed();
}
