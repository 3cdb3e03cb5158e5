/*
 * Gives tests the polygons and markers that a GoogleMap holds, read straight from its fields from
 * within the same package.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

/** Test-only: what the GoogleMap stand-in shows. */
public final class MapContents {

    private MapContents() {
    }

    public static List<Polygon> polygons(GoogleMap map) {
        return map.polygons;
    }

    public static List<Marker> markers(GoogleMap map) {
        return map.markers;
    }
}
