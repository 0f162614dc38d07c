package listeners;

import java.util.List;

/**
 * Receives the readings of this session as they are recorded (an ArrayList of DataPoints).
 */
public interface LivePointsListener {
    void onLivePointsUpdated(List points);
}
