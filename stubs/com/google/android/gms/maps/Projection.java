// Stand-in for Google Play services' maps Projection: Web Mercator between the camera's screen and the globe.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    /** World width in pixels at this zoom: 256 dp tiles, 2^zoom of them. */
    private final double worldSize;

    /**
     * Screen and world axes are assumed to line up, and no bearing or tilt enters these formulas,
     * whereas the real projection accounts for both.
     */
    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 256.0 * density * Math.pow(2, camera.zoom);
    }

    static double worldX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    static double worldY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng location) {
        double x = worldX(location.longitude, worldSize) - worldX(camera.target.longitude, worldSize) + width / 2.0;
        double y = worldY(location.latitude, worldSize) - worldY(camera.target.latitude, worldSize) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = worldX(camera.target.longitude, worldSize) + point.x - width / 2.0;
        double wy = worldY(camera.target.latitude, worldSize) + point.y - height / 2.0;
        double longitude = wx / worldSize * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * wy / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng sw = fromScreenLocation(new Point(0, height));
        LatLng ne = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(new LatLngBounds(sw, ne));
    }

    /** Tile rows and columns on screen at the integer zoom z: {minX, maxX, minY, maxY}. */
    int[] visibleTiles(int z) {
        double size = 256.0 * Math.pow(2, z);
        double scale = size / worldSize;
        double cx = worldX(camera.target.longitude, worldSize) * scale;
        double cy = worldY(camera.target.latitude, worldSize) * scale;
        double halfW = width / 2.0 * scale;
        double halfH = height / 2.0 * scale;
        return new int[]{(int) Math.floor((cx - halfW) / 256), (int) Math.floor((cx + halfW) / 256),
                (int) Math.floor((cy - halfH) / 256), (int) Math.floor((cy + halfH) / 256)};
    }
}
