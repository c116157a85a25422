/*
 * Stand-in for Google Maps' Marker (play-services-maps before 17, not served), under the short name
 * the code uses: a marker placed on the map (see Marker).
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class d_2 extends Marker {

    public d_2(GoogleMap map, String id, MarkerOptions options) {
        super(map, id, options);
    }
}
