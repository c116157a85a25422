/*
 * Stand-in for Google Maps' TileOverlay (play-services-maps before 17, not served): asks its provider for tiles
 * when the map needs them and caches what it got until the cache is cleared. Short names are those the app
 * calls (a() = remove, b() = clearTileCache, a(boolean) = setVisible, c() = isVisible).
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.Map;

public final class TileOverlay {

    private final GoogleMap map;
    private final TileProvider tileProvider;
    private final Map<String, Tile> cache = new HashMap<>();
    private boolean visible = true;

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        this.tileProvider = options.getTileProvider();
    }

    /** The tile the map shows at x, y and zoom (null when the provider has none). */
    public Tile getTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        if (!cache.containsKey(key)) {
            cache.put(key, tileProvider.getTile(x, y, zoom));
        }
        return cache.get(key);
    }

    public void a() {
        map.removeObject(this);
    }

    public void b() {
        cache.clear();
    }

    public void a(boolean visible) {
        this.visible = visible;
    }

    public boolean c() {
        return visible;
    }
}
