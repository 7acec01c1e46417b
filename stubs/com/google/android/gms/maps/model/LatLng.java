/*
 * Stand-in for Google Play services maps 8.4, which is not served in a form this pre-AndroidX app can use.
 * A map is not rendered here: it keeps the marker and camera it is given.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
