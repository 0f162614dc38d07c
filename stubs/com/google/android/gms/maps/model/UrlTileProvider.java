// Stand-in for Google Play services' maps UrlTileProvider: downloads each tile from the URL the subclass gives.
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // Any status but 200 gives NO_TILE here, while the library reads with openStream,
                // so an error status becomes an IOException and gives null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return NO_TILE;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return new Tile(width, height, out.toByteArray());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // no tile yet: the renderer asks again on the next camera change
            return null;
        }
    }
}
