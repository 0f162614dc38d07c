/*
 * Immutable message; subscribers compare state against the two constants to tell the switch-on
 * from each tile load.
 */
package events;

/**
 * EventBus event of the coverage overlay: STARTED when it is switched on, TILE_REQUESTED for each tile it loads.
 */
public class HeatmapEvent {
    public static final int STARTED = 0;
    public static final int TILE_REQUESTED = 1;

    public final int state;

    public HeatmapEvent(int state) {
        this.state = state;
    }
}
