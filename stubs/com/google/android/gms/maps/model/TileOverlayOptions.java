/*
 * Stand-in for Google Maps' TileOverlayOptions (play-services-maps before 17, not served).
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        return this;
    }
}
