/*
 * Its boolean result becomes the map's marker-click result: true consumes the tap.
 */
package clustering;

import items.SignalClusterItem;

/**
 * Told when the user taps a marker of several items.
 */
public interface ClusterClickListener {
    boolean onClusterClick(Cluster<SignalClusterItem> cluster);
}
