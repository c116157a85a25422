/*
 * Stand-in for Google Maps' Marker (play-services-maps before 17, not served), under the short name
 * the code uses: a marker placed on the map.
 */
package com.google.android.gms.maps.model;

public final class d_2 {
}
