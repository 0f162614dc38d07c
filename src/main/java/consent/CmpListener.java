/*
 * Callbacks of the consent flow. Each has an empty default except onLayerSeen, which forwards to
 * onConsentUiShown.
 */
package consent;

import android.app.Activity;

/**
 * Listener of the app's consent layer ({@link CmpLoader}). Every call arrives on the main thread;
 * an implementer overrides the ones it needs.
 */
public interface CmpListener {
    /** The layer is ready to be shown. */
    default void onCmpLoaded() {}

    /** The layer cannot be shown (no activity to show it on). */
    default void onCmpUnavailable() {}

    /** The app asked to show the layer again (from settings or home). */
    default void onLayerTriggered(Activity activity) {}

    /** The layer is on screen. */
    default void onLayerSeen() {
        // An override of onLayerSeen that does not call this default skips onConsentUiShown.
        onConsentUiShown();
    }

    default void onConsentUiShown() {}

    /** The user answered, accept or reject: the screens held back by the layer are free. */
    default void onUserAccepted(Activity activity) {}

    /** The user decided, either way: the screen may move on. */
    default void onCmpReadyGoHome(Activity activity) {}

    /** The layer is gone from the screen. */
    default void onConsentUiClosed() {}

    /**
     * CmpLoader.decide calls this on every listener except the event source, before the accept and
     * close calls.
     */
    default void onGdprConsentChanged(boolean accepted) {}

    default void onTcfConsent(String tcString) {}
}
