/*
 * Callbacks for battery readings and their individual fields, plus requests for the write-settings
 * and notification-policy permissions.
 */
package listeners;

/** Registered on {@link managers.BatteryMonitor}; told about every change of the battery state. */
public interface BatteryStateListener {
    /** Any new ACTION_BATTERY_CHANGED reading. */
    void onBatteryUpdate();

    void onLevelUpdated();

    void onVoltageUpdated();

    void onStatusUpdated();

    void onPluggedChanged();

    void onHealthUpdated();

    void onWriteSettingsRequested();

    void onNotificationPolicyRequested();
}
