/*
 * Immutable message carrying one string unchanged, kept apart from ConsentChangedEvent by its
 * type.
 */
package events;

/** Posted on the EventBus by the application when the consent layer reports it. */
public class TcfConsentEvent {
    public final String value;

    public TcfConsentEvent(String value) {
        this.value = value;
    }
}
