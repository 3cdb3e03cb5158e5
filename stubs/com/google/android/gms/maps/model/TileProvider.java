// Stand-in for com.google.android.gms.maps.model.TileProvider (Google Maps SDK for Android): the
// source of a tile overlay's tiles; NO_TILE means "no tile here".
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
