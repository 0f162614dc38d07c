/*
 * Gets the list of this session's recorded readings on each update.
 */
package listeners;

import java.util.List;

import model.DataPoint;

/**
 * Receives the readings of this session as they are recorded.
 */
public interface LivePointsListener {
    void onLivePointsUpdated(List<DataPoint> points);
}
