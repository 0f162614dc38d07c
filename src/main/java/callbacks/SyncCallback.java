/*
 * A single method with no data: the implementer learns only that the sync has finished.
 */
package callbacks;

/** Told by {@link notification.BatteryNotifier} after it has synced its state with the settings. */
public interface SyncCallback {
    void onSynced();
}
