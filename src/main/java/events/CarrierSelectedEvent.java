/*
 * Immutable message with one index; the constructor takes any int without checking its range.
 */
package events;

/**
 * EventBus event: the coverage carrier selection changed (an index into MapViewUtility.carrierNames, -1 for none).
 */
public class CarrierSelectedEvent {
    public final int index;

    public CarrierSelectedEvent(int index) {
        this.index = index;
    }
}
