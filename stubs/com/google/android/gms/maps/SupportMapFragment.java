/*
 * Stand-in for Google Play services maps 8.4, which is not served in a form this pre-AndroidX app can use.
 * A map is not rendered here: the fragment shows a blank view and hands its GoogleMap to the callback.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once; Play services calls back later on the main thread.
        callback.onMapReady(map);
    }
}
