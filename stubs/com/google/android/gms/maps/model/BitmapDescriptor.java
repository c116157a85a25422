/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps before 17, not served): a marker or overlay
 * image; nothing is drawn, so it keeps none.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
