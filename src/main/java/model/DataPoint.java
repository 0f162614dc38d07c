/*
 * Abstract point on the signal map. Subclasses supply its coordinates and, for any set of network
 * type codes, the reading count and the mean weight.
 */
package model;

/**
 * One point of the signal map: how many readings of each network type it holds and how strong they were.
 */
public abstract class DataPoint {

    /**
     * Network type codes are the indexes: 0 no signal, 1 unknown, 2 Wi-Fi calling, 3 2G, 4 3G, 5 4G, 6 5G.
     * The map shows 0 and 3-6 only.
     */
    public static final String[] networkTypes = {"no_signal", "unknown", "iwlan", "2g", "3g", "4g", "5g"};

    public abstract double getLatitude();

    public abstract double getLongitude();

    /** Number of readings of the given types. */
    public abstract int getCount(int... types);

    /** Mean weight (signal level 0-5 scaled to 0-1) of the readings of the given types, 0 without readings. */
    public abstract float getWeight(int... types);

    /**
     * A linear scan over types; an empty array matches nothing.
     */
    protected static boolean contains(int[] types, int type) {
        for (int t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
