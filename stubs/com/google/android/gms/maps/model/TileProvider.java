// Stand-in for Google Play services' maps model TileProvider: supplies the tiles of a tile overlay.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    /** Called on a background thread; null means "no tile yet", NO_TILE means "no tile here". */
    Tile getTile(int x, int y, int zoom);
}
