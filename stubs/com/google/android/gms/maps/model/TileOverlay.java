// Stand-in for Google Play services' maps model TileOverlay: fetches and keeps the tiles of the visible area.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Has no visibility, z-index, transparency or fade-in controls, unlike the real TileOverlay.
 */
public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final TileProvider provider;
    private final ExecutorService tileThread;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private final Map<String, Boolean> pending = new ConcurrentHashMap<>();

    public TileOverlay(List<TileOverlay> owner, TileProvider provider, ExecutorService tileThread) {
        this.owner = owner;
        this.provider = provider;
        this.tileThread = tileThread;
    }

    public void remove() {
        owner.remove(this);
    }

    public void clearTileCache() {
        tiles.clear();
    }

    /** Asks the provider, on the tile thread, for each tile in the range that is not loaded yet. */
    public void request(int zoom, int minX, int maxX, int minY, int maxY) {
        int size = 1 << zoom;
        for (int x = minX; x <= maxX; x++) {
            for (int y = Math.max(0, minY); y <= Math.min(size - 1, maxY); y++) {
                final int tx = ((x % size) + size) % size;
                final int ty = y;
                final String key = zoom + "/" + tx + "/" + ty;
                if (tiles.containsKey(key) || pending.putIfAbsent(key, Boolean.TRUE) != null) {
                    continue;
                }
                tileThread.execute(() -> {
                    try {
                        if (owner.contains(this)) {
                            Tile tile = provider.getTile(tx, ty, zoom);
                            if (tile != null) {
                                tiles.put(key, tile);
                            }
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        pending.remove(key);
                    }
                });
            }
        }
    }

}
