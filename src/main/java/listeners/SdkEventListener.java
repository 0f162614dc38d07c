/*
 * A single no-argument signal that starting the SDK is now allowed.
 */
package listeners;

/** Told by the consent layer when the user's consent allows the data-collection SDK to start. */
public interface SdkEventListener {
    void onSdkTrigger();
}
