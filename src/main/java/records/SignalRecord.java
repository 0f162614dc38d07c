/*
 * Represents one reading as a single point of its own network type, so it answers the same
 * DataPoint queries that an aggregated cell answers.
 */
package records;

import model.DataPoint;

/**
 * One signal reading: where and when it was taken, the network type code, dBm, level and operator.
 */
public class SignalRecord extends DataPoint {
    /** 0 until the reading is stored in the database. */
    public long id;
    public long time;
    public double latitude;
    public double longitude;
    public int networkType;
    public Integer dbm;
    public int level;
    public String operator;

    public int getNetworkType() {
        return networkType;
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
        // Returns 1 only when contains finds networkType among the requested types.
        return contains(types, networkType) ? 1 : 0;
    }

    @Override
    public float getWeight(int... types) {
        // Returns level/5, so level 4 gives 0.8; any other type gives 0.
        return contains(types, networkType) ? level / 5f : 0f;
    }
}
