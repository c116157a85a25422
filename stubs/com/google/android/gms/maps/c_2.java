/*
 * Stand-in for Google Maps' GoogleMap under the short name the app's code uses (see GoogleMap).
 */
package com.google.android.gms.maps;

public class c_2 extends GoogleMap {
}
