/*
 * Grouping uses getPosition, while a group's mean position is taken from each item's dataPoint.
 */
package clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Something the SignalClusterManager places on the map.
 */
public interface ClusterItem {
    LatLng getPosition();
}
