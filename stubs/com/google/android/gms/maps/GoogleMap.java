// Stand-in for Google Play services' GoogleMap: keeps camera, markers, polygons, overlays and listeners; draws nothing.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final ExecutorService TILE_THREADS = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "map-tiles");
        thread.setDaemon(true);
        return thread;
    });

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<TileOverlay> tileOverlays = new CopyOnWriteArrayList<>();
    private volatile CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean cameraChangePosted;
    private boolean ready;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private LocationSource locationSource;
    private boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Deprecated in the real SDK but still served. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        return new Projection(camera, width, height, view.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(camera);
        // Only the target and zoom survive, so any bearing or tilt is lost, and the zoom is
        // clamped to a fixed 2 to 21. The real map keeps bearing and tilt, and its zoom limits
        // depend on the map type and the place shown.
        camera = CameraPosition.fromLatLngZoom(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        cameraChanged();
    }

    /** The stand-in does not animate: the camera is where the animation would end. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons);
        polygons.add(polygon);
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays, options.getTileProvider(), TILE_THREADS);
        tileOverlays.add(overlay);
        requestTiles(overlay);
        return overlay;
    }

    /** Removes every marker, polygon and tile overlay. */
    public void clear() {
        markers.clear();
        polygons.clear();
        tileOverlays.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /** The new listener hears the camera on the next frame. */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
        cameraChanged();
    }

    /** Called once, after the map has been drawn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        if (ready) {
            mainHandler.post(this::mapLoaded);
        }
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        this.locationSource = source;
        if (myLocationEnabled && source != null) {
            // The listener handed to the source throws away every location, so no location is ever
            // drawn here, unlike the real map, which shows it.
            source.activate(location -> { });
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null && enabled) {
            locationSource.activate(location -> { });
        } else if (locationSource != null) {
            locationSource.deactivate();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The map is on screen: the first camera change and the loaded callback follow. */
    void onReady() {
        ready = true;
        cameraChanged();
        if (mapLoadedCallback != null) {
            mainHandler.post(this::mapLoaded);
        }
    }

    private void mapLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    /** Reports the camera (once per burst of moves) and asks each overlay for the tiles now on screen. */
    void cameraChanged() {
        if (!ready || cameraChangePosted) {
            return;
        }
        cameraChangePosted = true;
        mainHandler.post(() -> {
            cameraChangePosted = false;
            for (TileOverlay overlay : tileOverlays) {
                requestTiles(overlay);
            }
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
        });
    }

    private void requestTiles(TileOverlay overlay) {
        if (!ready) {
            return;
        }
        int zoom = Math.round(camera.zoom);
        int[] range = getProjection().visibleTiles(zoom);
        overlay.request(zoom, range[0], range[1], range[2], range[3]);
    }

    /** A tap at the screen point (x, y): the topmost marker under it, else the map itself. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> onTop = new ArrayList<>(markers);
        onTop.sort((a, b) -> Float.compare(b.getZIndex(), a.getZIndex()));
        for (Marker marker : onTop) {
            Point p = projection.toScreenLocation(marker.getPosition());
            if (marker.hits(x, y, p.x, p.y)) {
                if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
                    return;
                }
                // With no listener, or one that returns false, the camera only jumps to the marker
                // here. The real map animates there and also opens the marker's info window.
                moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** A drag by (dx, dy) pixels moves the camera the other way. */
    void pan(float dx, float dy) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        LatLng target = projection.fromScreenLocation(new Point((int) (center.x - dx), (int) (center.y - dy)));
        moveCamera(CameraUpdateFactory.newLatLng(target));
    }

    void onLowMemory() {
        for (TileOverlay overlay : tileOverlays) {
            overlay.clearTileCache();
        }
    }
}
