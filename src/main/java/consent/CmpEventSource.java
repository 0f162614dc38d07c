/*
 * CmpLoader.decide reports to the event source after the listeners, and setEventSource replays a
 * stored answer to it.
 */
package consent;

/** Receives the consent results that {@link CmpLoader} produces: the GDPR answer and the TCF string. */
public interface CmpEventSource {
    void onGdprConsentChanged(boolean accepted);

    void onTcfConsent(String tcString);
}
