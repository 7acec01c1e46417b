/*
 * Shows a full-screen map with one marker at a latitude and longitude that arrive as strings in
 * the parameter bundle. The caller builds that bundle with generateParameterBundle,
 * unpackParamBundle copies the two strings into fields, and onSaveInstanceState writes them back
 * under the same keys. The map fragment comes from the layout; once its map is ready, the callback
 * parses the fields to doubles, adds a marker and moves the camera there at the configured zoom.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Full-screen map with a marker at a challenge's location.
 */
public class MapViewActivity extends GTDetailActivity {
    public static final String LATITUDE = "map.latitude";
    public static final String LONGITUDE = "map.longitude";

    protected String latitude;
    protected String longitude;

    /**
     * Adds the two coordinate strings to the base detail bundle for objectId. They stay strings
     * here and are parsed only when the map is ready, so a non-numeric value fails then, not here.
     */
    public static Bundle generateParameterBundle(String objectId, String latitude, String longitude) {
        Bundle bundle = GTDetailActivity.generateParameterBundle(objectId);
        bundle.putString(LATITUDE, latitude);
        bundle.putString(LONGITUDE, longitude);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);

        // The fragment must be in activity_map_view under frgMapView, because the cast and the
        // getMapAsync call both depend on it.
        SupportMapFragment frgMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frgMapView);
        frgMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Double.parseDouble throws on null or non-numeric text, so both keys must hold
                // numbers, for example "52.37" and "4.89".
                LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                map.addMarker(new MarkerOptions().position(latLng));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, C.map.zoom));
            }
        });
    }

    @Override
    protected void setupFragments(FragmentManager fm) { }

    @Override
    protected boolean unpackParamBundle(Bundle bundle) {
        // If the base unpack returns false, this returns at once and leaves both coordinates
        // unset.
        if (!super.unpackParamBundle(bundle)) {
            return false;
        }

        latitude = bundle.getString(LATITUDE);
        longitude = bundle.getString(LONGITUDE);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same keys that unpackParamBundle reads.
        outState.putString(LATITUDE, latitude);
        outState.putString(LONGITUDE, longitude);
    }
}
