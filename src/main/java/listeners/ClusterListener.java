package listeners;

/**
 * Callbacks of the SignalClusterManager.
 */
public interface ClusterListener {
    /** A cluster(zoom) call has been drawn. */
    void onClustersRendered();

    /** The clusters need fresh data. */
    void onClusterRefreshRequested();
}
