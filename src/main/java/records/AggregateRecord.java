/*
 * Builds one grid cell from single readings. add() folds each SignalRecord into per-type counts,
 * per-type weight sums and a running mean position; recalculate() then derives total and weight
 * from those lists. Until recalculate() runs again, total and weight describe the earlier
 * readings.
 */
package records;

import java.util.ArrayList;
import java.util.List;

import model.DataPoint;

/**
 * The readings of one grid cell taken together: per network type, their count and the sum of their weights.
 */
public class AggregateRecord extends DataPoint {
    /** Sum of the reading weights of each network type, indexed by type code. */
    public List<Float> weights = new ArrayList<>();
    /** Number of readings of each network type, indexed by type code. */
    public List<Integer> counts = new ArrayList<>();
    public double latitude;
    public double longitude;
    /** Derived by recalculate(): all readings, and their mean weight. */
    public int total;
    public float weight;

    public AggregateRecord() {
        // Creates one zero slot per networkTypes entry, so a reading's type code must be a valid
        // index below that length.
        for (int i = 0; i < networkTypes.length; i++) {
            weights.add(0f);
            counts.add(0);
        }
    }

    /** Adds one reading; the position becomes the mean of the readings' positions. Call recalculate() after. */
    public void add(SignalRecord record) {
        // n is the number of readings already added; on the first call n is 0, so that reading's
        // position replaces the initial 0,0.
        int n = getCount(0, 1, 2, 3, 4, 5, 6);
        // Keeps a running mean: with latitude 10 over one reading, a new 20 gives (10*1+20)/2 =
        // 15.
        latitude = (latitude * n + record.latitude) / (n + 1);
        longitude = (longitude * n + record.longitude) / (n + 1);
        counts.set(record.networkType, counts.get(record.networkType) + 1);
        // Each reading adds level/5, so level 3 adds 0.6.
        weights.set(record.networkType, weights.get(record.networkType) + record.level / 5f);
    }

    /** Recomputes total and weight from counts and weights. */
    public void recalculate() {
        total = 0;
        float sum = 0;
        for (int i = 0; i < counts.size(); i++) {
            total += counts.get(i);
            sum += weights.get(i);
        }
        // An empty cell gets weight 0 rather than a division by zero. Counts 2 and 1 with sums 1.2
        // and 0.4 give 1.6/3 ≈ 0.53.
        weight = total > 0 ? sum / total : 0f;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public int getCount(int... types) {
        int count = 0;
        for (int type : types) {
            // A type listed twice is counted twice.
            count += counts.get(type);
        }
        return count;
    }

    @Override
    public float getWeight(int... types) {
        float sum = 0;
        for (int type : types) {
            sum += weights.get(type);
        }
        int count = getCount(types);
        // Returns the mean weight over the requested types; with no readings of those types, it
        // returns 0.
        return count > 0 ? sum / count : 0f;
    }
}
