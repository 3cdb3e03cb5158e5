package com.google.android.gms.maps.model;

import java.util.List;

/** Test-only: the outline of a polygon the GoogleMap stand-in shows. */
public final class ShapeContents {

    private ShapeContents() {
    }

    public static List<LatLng> points(Polygon polygon) {
        return polygon.points;
    }
}
