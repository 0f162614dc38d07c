/*
 * Keeps the signal items, groups them by their screen pixels at a zoom level, and redraws every
 * marker through the renderer. cluster does the grouping, moves the selection to its new group,
 * then calls draw. draw always removes the previous markers before the renderer adds new ones to
 * the two marker collections. A marker's tag leads onMarkerClick back to its group. The renderer
 * both filters items through accepts and draws them; without a renderer every item is grouped but
 * nothing is drawn.
 */
package clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ClusterConfig;
import items.SignalClusterItem;
import listeners.ClusterListener;
import listeners.ClusterSelection;

/**
 * Groups the signal items that lie close together on screen at a zoom level, has the renderer draw the groups, and
 * hands taps on their markers to the ClusterSelection. Runs on the main thread.
 */
public class SignalClusterManager implements GoogleMap.OnMarkerClickListener {
    /** True while a load of items is running; MapViewUtility starts no second one meanwhile. */
    public boolean loading = false;

    private final Context context;
    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SignalClusterItem> items = new ArrayList<>();
    private final MarkerCollection markers = new MarkerCollection();
    private final MarkerCollection clusterMarkers = new MarkerCollection();
    private ClusterConfig config = new ClusterConfig();
    private SignalClusterRenderer renderer;
    private ClusterListener listener;
    private ClusterSelection selection;
    private boolean visible = true;
    /**
     * -1 means cluster has never run; the renderer's refresh skips regrouping until it has.
     */
    private float zoom = -1f;
    private List<Cluster<SignalClusterItem>> clusters = new ArrayList<>();

    public SignalClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    public void setConfig(ClusterConfig config) {
        this.config = config;
    }

    /** The styles hold no settings: the renderer draws its one style. */
    public void setMarkerStyle(MarkerStyle style) {
    }

    public void setClusterStyle(ClusterStyle style) {
    }

    public void setRenderer(SignalClusterRenderer renderer) {
        this.renderer = renderer;
    }

    public void setListener(ClusterListener listener) {
        this.listener = listener;
    }

    public void setSelection(ClusterSelection selection) {
        this.selection = selection;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding removes all markers at once, and showing redraws the last groups without
        // regrouping them.
        draw();
    }

    public void clearItems() {
        // Changing the items leaves the markers on the map as they are until the next cluster
        // call.
        items.clear();
    }

    public void addItems(Collection<SignalClusterItem> items) {
        this.items.addAll(items);
    }

    public MarkerCollection getMarkerCollection() {
        return markers;
    }

    public MarkerCollection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Groups the items the renderer shows for this zoom (a negative zoom takes the camera's), draws them, keeps the
     * selection on the group now at its place and tells the listener, after this call, that they are drawn.
     */
    public void cluster(float zoom) {
        this.zoom = zoom >= 0 ? zoom : map.getCameraPosition().zoom;
        // This is the world's width in screen px at this zoom on the 256-px tile scale; zoom 10 at
        // density 2 gives 256 × 2 × 1024 = 524,288 px.
        double worldSize = 256.0 * context.getResources().getDisplayMetrics().density * Math.pow(2, this.zoom);
        // The configured range is in dp, at least 1, converted here to px; 40 at density 2 is 80
        // px.
        double range = Math.max(1, config.getRange()) * context.getResources().getDisplayMetrics().density;
        List<Cluster<SignalClusterItem>> result = new ArrayList<>();
        Map<String, SignalCluster> cells = new HashMap<>();
        List<double[]> centers = new ArrayList<>();
        for (SignalClusterItem item : items) {
            // Items the renderer rejects, whether filtered out or unsaved, are left out of every
            // group.
            if (renderer != null && !renderer.accepts(item)) {
                continue;
            }
            double[] p = worldPoint(item.getPosition(), worldSize);
            double x = p[0];
            double y = p[1];
            SignalCluster cluster = null;
            if (config.getType() == ClusterConfig.TYPE_GRID) {
                // The key is the grid cell index on each axis; with a range of 80, a point at
                // (250, 730) gets the key "3/9".
                String key = (long) Math.floor(x / range) + "/" + (long) Math.floor(y / range);
                cluster = cells.get(key);
                if (cluster == null) {
                    cells.put(key, cluster = new SignalCluster());
                }
            } else {
                // the first group whose first item lies within range px, as a square around it
                for (int i = 0; i < centers.size() && cluster == null; i++) {
                    // centers.get(i) is the first point of result.get(i). In this mode both lists
                    // grow together, because each new group gets its centre and is added to result
                    // in the same pass. Groups are never re-centred, so the order of the items
                    // decides how they are grouped.
                    if (Math.abs(centers.get(i)[0] - x) <= range && Math.abs(centers.get(i)[1] - y) <= range) {
                        cluster = (SignalCluster) result.get(i);
                    }
                }
                if (cluster == null) {
                    centers.add(new double[]{x, y});
                    cluster = new SignalCluster();
                }
            }
            // A new group is still empty at this point, which adds each group to result exactly
            // once.
            if (cluster.items.isEmpty()) {
                result.add(cluster);
            }
            cluster.items.add(item);
        }
        clusters = result;
        // This runs before draw so that the renderer rings the group the selection moved to.
        followSelection(worldSize, range);
        draw();
        if (listener != null) {
            handler.post(listener::onClustersRendered);
        }
    }

    private static double[] worldPoint(LatLng position, double worldSize) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        // Web Mercator projection scaled to worldSize: longitude 0 and latitude 0 map to
        // (worldSize / 2, worldSize / 2).
        return new double[]{(position.longitude + 180.0) / 360.0 * worldSize,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize};
    }

    /** The selection moves to the group nearest to it within range, whose items the list listener gets. */
    private void followSelection(double worldSize, double range) {
        if (selection == null || selection.selected == null) {
            return;
        }
        double[] selected = worldPoint(selection.selected, worldSize);
        Cluster<SignalClusterItem> nearest = null;
        // Starting best at range ignores groups farther than range px from the old selection. On
        // equal distances the later group wins, since <= replaces the earlier one.
        double best = range;
        for (Cluster<SignalClusterItem> c : clusters) {
            double[] p = worldPoint(c.getPosition(), worldSize);
            double d = Math.hypot(p[0] - selected[0], p[1] - selected[1]);
            if (d <= best) {
                best = d;
                nearest = c;
            }
        }
        if (nearest != null) {
            // The selection snaps to the group's mean position, which is the value the renderer
            // compares with equals to draw the ring.
            selection.selected = nearest.getPosition();
            if (selection.listListener != null) {
                // When no group is within range, nothing is reported and the selection stays where
                // it was.
                selection.listListener.onSignalListUpdated(nearest.getItems());
            }
        }
    }

    private void draw() {
        // While hidden or without a renderer, this leaves the map with none of these markers.
        markers.clear();
        clusterMarkers.clear();
        if (visible && renderer != null) {
            renderer.render(clusters, selection != null ? selection.selected : null);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without a group tag return false, so the map applies its default tap handling.
        if (!(marker.getTag() instanceof SignalCluster)) {
            return false;
        }
        SignalCluster cluster = (SignalCluster) marker.getTag();
        if (selection == null) {
            return false;
        }
        selection.selected = cluster.getPosition();
        // The redraw removes the tapped marker itself and adds a new one, ringed at the new
        // selection.
        draw();
        if (cluster.getSize() == 1) {
            // With no listener this returns true and consumes the tap, so the map neither moves
            // the camera nor opens an info window.
            return selection.itemClickListener == null || selection.itemClickListener.onClusterItemClick(cluster.items.get(0));
        }
        return selection.clusterClickListener == null || selection.clusterClickListener.onClusterClick(cluster);
    }

    /** A group of items, placed at the mean of their positions. */
    static class SignalCluster implements Cluster<SignalClusterItem> {
        final ArrayList<SignalClusterItem> items = new ArrayList<>();

        @Override
        public LatLng getPosition() {
            double lat = 0;
            double lng = 0;
            for (SignalClusterItem item : items) {
                lat += item.dataPoint.getLatitude();
                lng += item.dataPoint.getLongitude();
            }
            // Groups always hold at least one item here; an empty one would give NaN.
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public ArrayList<SignalClusterItem> getItems() {
            // Returns a copy, so callers such as the list listener cannot change the group.
            return new ArrayList<>(items);
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
