/*
 * The list is raw-typed; its elements are the selected cluster's SignalClusterItems.
 */
package listeners;

import java.util.ArrayList;

/**
 * Receives the new items (SignalClusterItems) of the selected cluster after the clusters were rebuilt.
 */
public interface SignalListListener {
    void onSignalListUpdated(ArrayList list);
}
