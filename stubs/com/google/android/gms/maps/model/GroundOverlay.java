// Stand-in for com.google.android.gms.maps.model.GroundOverlay (Google Maps SDK for Android): an
// image that GoogleMap.addGroundOverlay laid on the map; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final List<GroundOverlay> shownOn;
    final BitmapDescriptor image;
    final LatLngBounds bounds;
    boolean visible;

    /**
     * Made by the GoogleMap stand-in, which passes the list of ground overlays it shows.
     */
    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> shownOn) {
        this.shownOn = shownOn;
        this.image = options.image;
        this.bounds = options.bounds;
        this.visible = options.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
