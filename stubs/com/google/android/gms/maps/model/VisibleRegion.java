// Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Maps SDK for Android): the
// part of the earth the map's view shows, as its bounding box.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
