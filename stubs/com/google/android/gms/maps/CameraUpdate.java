/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps before 17, not served): a camera move to a target,
 * optionally with a zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from, float maxZoom) {
        float newZoom = zoom == null ? from.zoom : Math.max(0f, Math.min(maxZoom, zoom));
        return new CameraPosition(target, newZoom);
    }
}
