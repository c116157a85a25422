/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps before 17, not served). Short names are
 * those the app calls (a = fromAsset, b = fromPath).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() { }

    /** The bitmap is copied, so the caller may recycle its own. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false), null, null, 0f);
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(0f);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, null, null, hue);
    }

    /** fromAsset */
    public static BitmapDescriptor a(String assetName) {
        return new BitmapDescriptor(null, assetName, null, 0f);
    }

    /** fromPath */
    public static BitmapDescriptor b(String path) {
        return new BitmapDescriptor(null, null, path, 0f);
    }
}
