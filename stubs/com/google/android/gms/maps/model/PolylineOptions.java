/*
 * Stand-in for Google Maps' PolylineOptions (play-services-maps before 17, not served): the builder of a polyline, with
 * the members android-maps-utils calls.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10f;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        strokeColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        strokeWidth = width;
        return this;
    }

    public int getColor() {
        return strokeColor;
    }

    public float getWidth() {
        return strokeWidth;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
