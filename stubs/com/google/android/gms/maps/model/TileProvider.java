/*
 * Stand-in for Google Maps' TileProvider (play-services-maps before 17, not served): gives the tile at x, y and
 * zoom, or null when there is none.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
