// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK for Android): a camera move
// made by CameraUpdateFactory, applied by GoogleMap.moveCamera / animateCamera. It holds the new
// target (null: keep the target) and the new zoom (NaN: keep the zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
