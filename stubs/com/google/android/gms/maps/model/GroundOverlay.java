/*
 * Stand-in for Google Maps' GroundOverlay (play-services-maps before 17, not served): an image laid on the map
 * between two corners.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {

    private final GoogleMap map;
    private final LatLngBounds bounds;
    private boolean visible;

    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        this.map = map;
        this.bounds = options.getBounds();
        this.visible = options.isVisible();
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void remove() {
        map.removeObject(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
