package clustering;

/**
 * Style of the markers of single readings; MapViewUtility only hands it on to the cluster manager.
 */
public class MarkerStyle {
}
