/*
 * Receives the only item of a one-item group; its result answers the map's marker click.
 */
package clustering;

/**
 * Told when the user taps the marker of a single item.
 */
public interface ClusterItemClickListener {
    boolean onClusterItemClick(ClusterItem item);
}
