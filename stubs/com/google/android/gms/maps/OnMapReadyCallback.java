// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps SDK for Android): told
// the GoogleMap once SupportMapFragment.getMapAsync has one ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
