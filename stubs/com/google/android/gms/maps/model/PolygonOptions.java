/*
 * Stand-in for Google Maps' PolygonOptions (play-services-maps before 17, not served): the builder of a polygon, with
 * the members android-maps-utils calls.
 */
package com.google.android.gms.maps.model;

public final class PolygonOptions {

    private int strokeColor = 0xff000000;
    private float strokeWidth = 10f;
    private int fillColor;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> hole) {
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }
}
