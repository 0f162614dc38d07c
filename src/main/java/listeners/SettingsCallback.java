/*
 * Each default is empty, so an event that is not overridden is dropped and implementers need not
 * handle every one.
 */
package listeners;

/**
 * Changes reported by {@link managers.BatteryMonitor}: battery history, the alert and
 * notification settings, charging and level. An implementer overrides the ones it needs.
 */
public interface SettingsCallback {
    default void onHistoryChanged() {}

    default void onAlertSettingsChanged() {}

    default void onChargingStopped() {}

    default void onChargingStarted() {}

    default void onNotificationSettingsChanged() {}

    default void onLevelChanged() {}
}
