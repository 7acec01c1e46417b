/*
 * Stand-in for Google Play services maps 8.4, which is not served in a form this pre-AndroidX app can use.
 * A map is not rendered here: it keeps the marker and camera it is given.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
