/*
 * Immutable message carrying one string unchanged to every subscriber.
 */
package events;

/** Posted on the EventBus by the application when the consent layer reports it. */
public class ConsentChangedEvent {
    public final String value;

    public ConsentChangedEvent(String value) {
        this.value = value;
    }
}
