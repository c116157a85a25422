/*
 * Stand-in for Google Maps' CameraPosition (play-services-maps before 17, not served): where the camera looks
 * (target) and its zoom (field b, the short name the app reads).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    /** zoom */
    public final float b;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.b = zoom;
    }
}
