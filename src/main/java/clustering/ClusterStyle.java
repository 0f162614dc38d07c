package clustering;

/**
 * Style of the cluster markers; MapViewUtility only hands it on to the cluster manager.
 */
public class ClusterStyle {
}
