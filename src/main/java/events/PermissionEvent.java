/*
 * Immutable message with one result code; the constructor accepts any int without checking it.
 */
package events;

/**
 * Posted on the EventBus for each granted permission: 0 location, 1 background location, 2 phone
 * state, 4 notifications.
 */
public class PermissionEvent {
    public final int result;

    public PermissionEvent(int result) {
        this.result = result;
    }
}
