/*
 * The two outcomes of a permission request, with one method each.
 */
package listeners;

/** Told by the application whether a requested permission was granted. */
public interface LifecycleCallback {
    void onAccepted();

    void onRejected();
}
