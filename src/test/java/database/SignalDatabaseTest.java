/*
 * Stores three readings, two close together near 52.5, 13.4 and one far off, then queries a
 * one-degree box around the pair. At RAW_BUCKET each reading comes back on its own; at bucket 10
 * both merge into one aggregate with per-class counts and weights.
 */
package database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import model.DataPoint;
import records.AggregateRecord;
import records.SignalRecord;

@RunWith(RobolectricTestRunner.class)
public class SignalDatabaseTest {

    static SignalRecord reading(double lat, double lng, int type, int level) {
        SignalRecord r = new SignalRecord();
        r.latitude = lat;
        r.longitude = lng;
        r.networkType = type;
        r.level = level;
        return r;
    }

    @Test
    public void pointsInTheBoxComeOneByOneWhenCloseAndMergedPerCellBelow() {
        SignalDatabase db = SignalDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.insert(Arrays.asList(reading(52.5, 13.4, 5, 4), reading(52.5001, 13.4001, 4, 2), reading(40.7, -74.0, 5, 5)));

        List<DataPoint> raw = db.queryDataPoints(52, 13, 53, 14, SignalDatabase.RAW_BUCKET);
        assertEquals(2, raw.size());
        // Raw points come back in insertion order, so the second one is the 52.5001 reading.
        assertEquals(52.5001, raw.get(1).getLatitude(), 0);

        List<DataPoint> cells = db.queryDataPoints(52, 13, 53, 14, 10);
        assertEquals(1, cells.size());
        AggregateRecord cell = (AggregateRecord) cells.get(0);
        assertEquals(1, cell.getCount(5));
        // Counting over several classes adds them up: class 5 holds one reading and class 4 the
        // other.
        assertEquals(2, cell.getCount(0, 3, 4, 5, 6));
        assertEquals(2, cell.total);
        assertEquals(0.6f, cell.weight, 1e-6f);
        assertEquals(0.4f, cell.getWeight(4), 1e-6f);

        // a box across the antimeridian
        assertEquals(1, db.queryDataPoints(40, 170, 41, -73, 23).size());
    }
}
