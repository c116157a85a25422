/*
 * Stand-in for Google Maps' MapView (play-services-maps before 17, not served): an empty view that holds one map
 * object (see GoogleMap); it renders nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public GoogleMap getMap() {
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
