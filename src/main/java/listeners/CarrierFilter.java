/*
 * Returns true for each DataPoint that should be drawn on the map.
 */
package listeners;

import model.DataPoint;

/**
 * Decides which map points the cluster renderer draws.
 */
public interface CarrierFilter {
    boolean accept(DataPoint point);
}
