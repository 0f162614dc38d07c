package events;

/**
 * EventBus event: The coverage carrier list could not be loaded.
 */
public class CarrierLoadFailedEvent {
}
