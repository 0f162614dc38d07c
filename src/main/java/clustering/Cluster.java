/*
 * Implemented by SignalClusterManager.SignalCluster, which places each group at the mean position
 * of its items.
 */
package clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Items drawn as one marker at the current zoom.
 */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    ArrayList<T> getItems();

    int getSize();
}
