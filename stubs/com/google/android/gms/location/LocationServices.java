/*
 * Stand-in for Google Play services location 8.4, which is not served in a form this pre-AndroidX app can use.
 * No location provider runs here: it keeps the request and listener it is given and knows no last location.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API", null, null);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final class FusedLocationProviderApi {

        private LocationRequest request;
        private LocationListener listener;

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            this.request = request;
            this.listener = listener;
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            if (this.listener == listener) {
                this.listener = null;
            }
        }

        public Location getLastLocation(GoogleApiClient client) {
            return null;
        }
    }
}
