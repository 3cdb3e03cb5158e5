// Stand-in for com.google.android.gms.maps.model.Polygon (Google Maps SDK for Android): a polygon
// that GoogleMap.addPolygon put on the map, keeping its outline, holes and colours; remove() takes
// it off the map's list of polygons.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Polygon> shownOn;
    final List<LatLng> points;
    final List<List<LatLng>> holes;
    final int fillColor;
    final int strokeColor;
    final float strokeWidth;
    float zIndex;
    boolean visible;
    boolean clickable;

    /**
     * Made by the GoogleMap stand-in, which passes the list of polygons it shows.
     */
    public Polygon(PolygonOptions options, List<Polygon> shownOn) {
        this.shownOn = shownOn;
        this.points = new ArrayList<>(options.points);
        this.holes = new ArrayList<>(options.holes);
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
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
