package events;

/**
 * EventBus event: The bottom sheet changed state: a shown selection is reset.
 */
public class ResetEvent {
}
