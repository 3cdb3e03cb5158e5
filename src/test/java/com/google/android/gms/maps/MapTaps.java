package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Test-only: a tap on the GoogleMap stand-in, as the user taps the map. */
public final class MapTaps {

    private MapTaps() {
    }

    public static void tap(GoogleMap map, LatLng at) {
        map.onMapClickListener.onMapClick(at);
    }
}
