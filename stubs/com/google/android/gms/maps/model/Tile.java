/*
 * Stand-in for Google Maps' Tile (play-services-maps before 17, not served): one tile image of a tile overlay.
 */
package com.google.android.gms.maps.model;

public final class Tile {

    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.data = data;
    }
}
