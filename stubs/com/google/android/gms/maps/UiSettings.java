// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK for Android): the map's
// gesture and button switches, kept as set (all on by default, as in the SDK).
package com.google.android.gms.maps;

public final class UiSettings {

    boolean rotateGesturesEnabled = true;
    boolean tiltGesturesEnabled = true;
    boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
