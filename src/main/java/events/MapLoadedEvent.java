package events;

/**
 * EventBus event: The map has loaded its data.
 */
public class MapLoadedEvent {
}
