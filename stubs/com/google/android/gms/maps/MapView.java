/*
 * Stand-in for Google Maps' MapView (play-services-maps before 17, not served): an empty view that holds one map
 * object (see GoogleMap); it renders nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final c_2 map = new c_2();

    public MapView(Context context) {
        super(context);
    }

    public c_2 getMap() {
        return map;
    }

    // The lifecycle calls its holder forwards: the map here has nothing to create, pause or release.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
