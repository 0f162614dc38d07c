/*
 * Bundles the three callbacks with the current selection. The listeners are fixed at construction,
 * and only selected changes afterwards.
 */
package listeners;

import com.google.android.gms.maps.model.LatLng;

import clustering.ClusterClickListener;
import clustering.ClusterItemClickListener;

/**
 * Where the SignalClusterManager hands the clusters and items the user taps, and which one is selected (the
 * renderer highlights it; the list listener gets its items again after each re-clustering).
 */
public class ClusterSelection {
    public final ClusterClickListener clusterClickListener;
    public final ClusterItemClickListener itemClickListener;
    public final SignalListListener listListener;
    /** Position of the selected cluster or item, null for none. */
    public LatLng selected;

    public ClusterSelection(ClusterClickListener clusterClickListener, ClusterItemClickListener itemClickListener,
                            SignalListListener listListener) {
        this.clusterClickListener = clusterClickListener;
        this.itemClickListener = itemClickListener;
        this.listListener = listListener;
    }

    public void clear() {
        // Drops only the selection; the three listeners stay in place.
        selected = null;
    }
}
