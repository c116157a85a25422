/*
 * Stand-in for Google Maps' MapView (play-services-maps before 17, not served): an empty view that holds one map
 * object (see GoogleMap); it renders nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final c_2 map = new c_2();

    public MapView(Context context) {
        super(context);
    }

    public c_2 getMap() {
        return map;
    }
}
