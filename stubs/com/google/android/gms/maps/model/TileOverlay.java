/*
 * Stand-in for Google Maps' TileOverlay (play-services-maps before 17, not served): nothing is drawn, so it asks
 * its provider for no tiles and keeps none.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {

    private final GoogleMap map;
    private boolean visible = true;

    public TileOverlay(GoogleMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeObject(this);
    }

    public void clearTileCache() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
