/*
 * Screens BatteryNotifier asks the application to open, plus a phone-state permission request
 * delayed by delayMillis.
 */
package callbacks;

/** Navigation that {@link notification.BatteryNotifier} asks of the application. */
public interface HistoryCallback {
    void openHistory();

    void requestPhoneStatePermission(long delayMillis);

    void openPowerUsage();
}
