package com.valtetro.android.markers;

/**Empty marker interface. */
public interface Marker {

}
