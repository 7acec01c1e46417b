/*
 * Stand-in for Google Play services maps 8.4, which is not served in a form this pre-AndroidX app can use.
 * A map is not rendered here: it keeps the marker and camera it is given.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
