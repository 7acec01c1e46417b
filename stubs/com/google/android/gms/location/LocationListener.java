/*
 * Stand-in for Google Play services location 8.4, which is not served in a form this pre-AndroidX app can use.
 * No location provider runs here: it keeps the request and listener it is given.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
