/*
 * Immutable message carrying one float to subscribers.
 */
package events;

/**
 * EventBus event: the map camera moved; zoom is its new zoom level.
 */
public class ZoomChangedEvent {
    public final float zoom;

    public ZoomChangedEvent(float zoom) {
        this.zoom = zoom;
    }
}
