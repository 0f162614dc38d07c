package O3;

/**
 * Style of the markers of single readings; MapViewUtility only hands it on to the cluster manager.
 */
public class c_2 {
}
