/*
 * Stand-in for Google Maps' LatLngBounds (play-services-maps before 17, not served): the box between a
 * south-west and a north-east corner.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
    }
}
