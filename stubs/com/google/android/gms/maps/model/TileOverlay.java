/*
 * Stand-in for Google Maps' TileOverlay (play-services-maps before 17, not served): nothing is drawn, so it asks
 * its provider for no tiles and keeps none. Short names are those the app calls (a() = remove, b() =
 * clearTileCache, a(boolean) = setVisible, c() = isVisible).
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {

    private final GoogleMap map;
    private boolean visible = true;

    public TileOverlay(GoogleMap map) {
        this.map = map;
    }

    public void a() {
        map.removeObject(this);
    }

    public void b() {
    }

    public void a(boolean visible) {
        this.visible = visible;
    }

    public boolean c() {
        return visible;
    }
}
