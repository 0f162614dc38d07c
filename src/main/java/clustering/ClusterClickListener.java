package clustering;

/**
 * Told when the user taps a marker of several items.
 */
public interface ClusterClickListener {
    boolean onClusterClick(Cluster cluster);
}
