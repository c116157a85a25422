/*
 * Stand-in for Google Maps' Polyline (play-services-maps before 17, not served): a polyline the map keeps, with its
 * points.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {

    private final GoogleMap map;
    private final List<LatLng> points;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = options.getPoints();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setVisible(boolean visible) {
    }

    public void setClickable(boolean clickable) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
        map.removeObject(this);
    }
}
