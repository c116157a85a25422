/*
 * Stand-in for Google Maps' Polygon (play-services-maps before 17, not served): a polygon on the map, which
 * nothing reads back.
 */
package com.google.android.gms.maps.model;

public final class Polygon {

    public void setVisible(boolean visible) {
    }

    public void setClickable(boolean clickable) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
    }
}
