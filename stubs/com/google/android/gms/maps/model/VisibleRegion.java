/*
 * Stand-in for Google Maps' VisibleRegion (play-services-maps before 17, not served): the part of the map on
 * screen.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
}
