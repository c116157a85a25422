/*
 * Stand-in for Google Maps' Polyline (play-services-maps before 17, not served): a polyline the map keeps, with its
 * points and visibility.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;
    private boolean visible;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = options.getPoints();
        this.visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
        map.removeObject(this);
    }
}
