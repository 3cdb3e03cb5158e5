// Stand-in for com.google.android.gms.maps.model.TileOverlay (Google Maps SDK for Android): a tile
// layer that GoogleMap.addTileOverlay put on the map. No renderer asks it for tiles; a run reads
// its provider and asks the provider itself. remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

    private final List<TileOverlay> shownOn;
    final TileProvider tileProvider;
    boolean visible;
    boolean fadeIn;
    float zIndex;
    int cacheClears;

    /**
     * Made by the GoogleMap stand-in, which passes the list of tile overlays it shows.
     */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> shownOn) {
        this.shownOn = shownOn;
        this.tileProvider = options.tileProvider;
        this.visible = options.visible;
        this.fadeIn = options.fadeIn;
        this.zIndex = options.zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void clearTileCache() {
        cacheClears++;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
