/*
 * Holds one map pin's display data, backing model, sort order and selection flag, with equality
 * and hashing keyed on position alone.
 */
package com.bridania.master.map.pro.pins;

import com.bridania.master.modelcore.Model;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class MapMarker {
    public Marker icon;
    public LatLng position;
    public String title;
    public String snippet;
    public Model model;
    public int sortOrder;
    public boolean selected;

    /** Two markers are equal when they sit at the same position. */
    @Override
    public final boolean equals(Object o) {
        // Other fields are ignored, so two pins at one LatLng count as duplicates in sets.
        return o instanceof MapMarker ? (((MapMarker)o).position.equals(position)) : super.equals(o);
    }

    @Override
    public final int hashCode() {
        // Hashes position only, matching equals; a null position gives 0.
        return position != null ? position.hashCode() : 0;
    }
}
