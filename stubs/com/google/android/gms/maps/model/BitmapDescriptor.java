/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps before 17, not served): a marker or overlay
 * image, kept as its own copy of a bitmap, or as an asset or file path.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    public final Bitmap bitmap;
    public final String assetName;
    public final String path;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, String assetName, String path, float hue) {
        this.bitmap = bitmap;
        this.assetName = assetName;
        this.path = path;
        this.hue = hue;
    }
}
