// Stand-in for com.google.android.gms.maps.LocationSource (Google Maps SDK for Android): a source of
// the device's position for the map's my-location layer. The GoogleMap stand-in activates it while
// my-location is enabled.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
