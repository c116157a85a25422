/*
 * Keeps map settings and saved pins in a holder indexed by a caller-supplied hash, so each index
 * keeps separate values. Pins are stored as five flat keys built from a caller prefix and a slot
 * index. savePin, loadPin and removePin build the same names, so a pin saved under a prefix and
 * index is read and removed only with that same pair. setMapName resets labels and satellite view
 * when the map changes, and per-pin visibility is stored under the hash of the pin text.
 */
package com.bridania.master.config;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.map.pro.pins.MapMarker;
import com.google.android.gms.maps.model.LatLng;

public class MapPrefs extends IndexedPrefs {

    private static final String TAG = MapPrefs.class.getSimpleName();

    MapPrefs(Context context, int valueHash) {
        super(context, MapPrefs.class.getSimpleName(), valueHash);
    }

    private static final String
            MP_PREF_003 = "MP_PREF_003",
            MP_PREF_004 = "MP_PREF_004",
            MP_PREF_005 = "MP_PREF_005",
            MP_PREF_007 = "MP_PREF_007";

    ////////////////////////
    ///// Current Map
    ////////////////////////

    public final boolean toggleSatelliteView() {
        // Flips the stored value and reads it back to return the new state; a missing value counts
        // as false, so the first call turns satellite view on.
        putBoolean(MP_PREF_004, !getBoolean(MP_PREF_004, false));
        return getBoolean(MP_PREF_004, false);
    }

    public final boolean isSatelliteView() {
        return getBoolean(MP_PREF_004, false);
    }

    public final void setMapName(String mapName) {

        // mapName must be non-null. When no name is stored, it is compared with the default name,
        // so any other first name counts as a change.
        if (!mapName.equals(getMapName())) {
            // map location changed
            setMapLabelsEnabled(true);
            // Toggles only when satellite view is on, so after a map change it is always off,
            // while labels are turned back on unconditionally.
            if (getBoolean(MP_PREF_004, false)) {
                toggleSatelliteView();
            }
        }

        // Stored after the comparison, because getMapName above must still return the old name.
        putString(MP_PREF_003, mapName);

    }

    public final boolean isMapLabelsEnabled() {
        return getBoolean(MP_PREF_007, true);
    }

    public final void setMapLabelsEnabled(boolean mapLabelsEnabled) {
        putBoolean(MP_PREF_007, mapLabelsEnabled);
    }

    public final String getMapName() {
        return getString(MP_PREF_003, "OL2016");
    }

    ////////////////////////
    ///// Map Settings
    ////////////////////////

    public final void setHybridMapEnabled(boolean hybridMapEnabled) {
        putBoolean(MP_PREF_005, hybridMapEnabled);
    }

    public final boolean isHybridMapEnabled() {
        return getBoolean(MP_PREF_005, getResBoolean(R.bool.MP_HYBRID_MAP_ENABLED));
    }

    ////////////////////////
    ///// Save/Load Methods
    ////////////////////////

    public final MapMarker loadPin(String prepend, int index, int defaultValue) {
        // Keys are prefix + index + suffix: prefix "pin_" with index 3 gives "pin_3_lat". savePin
        // and removePin build the same five names.
        String lat = prepend + index + "_lat";
        String lng = prepend + index + "_long";
        String title = prepend + index + "_title";
        String snippet = prepend + index + "_snippet";
        String drawable = prepend + index + "_drawale";

        double savedLat = getDouble(lat, 0);
        double savedLng = getDouble(lng, 0);
        String savedTitle = getString(title, "Saved Pin");
        String savedSnippet = getString(snippet, null);
        int savedOverlay = getInt(drawable, defaultValue);

        // Missing coordinates default to 0, so a slot with both at 0 counts as empty and returns
        // null; this includes a pin really saved at exactly 0,0.
        if (savedLat == 0 && savedLng == 0) {

            return null;

        } else {

            MapMarker pin = new MapMarker();
            // Title and snippet are read crosswise, matching savePin, which stores pin.snippet
            // under the title key; together they round-trip each field, and the "Saved Pin"
            // default ends up in snippet.
            pin.title = savedSnippet;
            pin.snippet = savedTitle;

            pin.position = new LatLng(savedLat, savedLng);
            // The stored drawable value, or defaultValue when none is stored, becomes sortOrder.
            pin.sortOrder = savedOverlay;

            StringBuilder logger = new StringBuilder();
            logger.append("SAVE").append("(").append(index).append("):").append("\n");
            logger.append(lat).append(":").append(pin.position.latitude).append("\n");
            logger.append(lng).append(":").append(pin.position.longitude).append("\n");
            logger.append(title).append(":").append(pin.snippet).append("\n");
            logger.append(snippet).append(":").append(pin.model).append("\n");
            logger.append(drawable).append(":").append(pin.sortOrder).append("\n");

            return pin;

        }

    }

    /**
     * pin and pin.position must be non-null; the five keys of this slot are overwritten.
     */
    public final void savePin(String prepend, int index, MapMarker pin) {
        String lat = prepend + index + "_lat";
        String lng = prepend + index + "_long";
        String title = prepend + index + "_title";
        String snippet = prepend + index + "_snippet";
        String drawable = prepend + index + "_drawale";

        StringBuilder logger = new StringBuilder();
        logger.append("SAVE").append("(").append(index).append("):").append("\n");
        logger.append(lat).append(":").append(pin.position.latitude).append("\n");
        logger.append(lng).append(":").append(pin.position.longitude).append("\n");
        logger.append(title).append(":").append(pin.snippet).append("\n");
        logger.append(snippet).append(":").append(pin.model).append("\n");
        logger.append(drawable).append(":").append(pin.sortOrder).append("\n");

        putDouble(lat, pin.position.latitude);
        putDouble(lng, pin.position.longitude);
        putString(title, pin.snippet);
        putString(snippet, pin.title);
        putInt(drawable, pin.sortOrder);
    }

    public final void removePin(String prepend, int index) {
        String lat = prepend + index + "_lat";
        String lng = prepend + index + "_long";
        String title = prepend + index + "_title";
        String snippet = prepend + index + "_snippet";
        String drawable = prepend + index + "_drawale";

        // Removes all five keys, after which loadPin for this slot sees both coordinates as 0 and
        // returns null.
        remove(lat);
        remove(lng);
        remove(title);
        remove(snippet);
        remove(drawable);
    }

    public final boolean isPinEnabled(String text) {
        // The key is the decimal hash of the text, so texts with equal hashes share one setting;
        // "Aa" and "BB" both hash to 2112. The default is a resource read through the event prefs
        // holder.
        return getBoolean(String.valueOf(text.hashCode()),
                PrefsRegistry.getEventPrefs().getResBoolean(R.bool.MP_PINS_ENABLED_BY_DEFAULT));
    }

    public final void setPinEnabled(String text, boolean enabled) {
        putBoolean(String.valueOf(text.hashCode()), enabled);
    }

}
