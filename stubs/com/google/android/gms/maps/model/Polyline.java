// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK for Android): a line that
// GoogleMap.addPolyline put on the map; remove() takes it off the map's list of lines.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> shownOn;
    final List<LatLng> points;
    final int color;
    final float width;
    float zIndex;
    boolean visible;
    boolean clickable;

    /**
     * Made by the GoogleMap stand-in, which passes the list of lines it shows.
     */
    public Polyline(PolylineOptions options, List<Polyline> shownOn) {
        this.shownOn = shownOn;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
        this.clickable = options.clickable;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
