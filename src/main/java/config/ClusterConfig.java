/*
 * Mutable clustering settings: a pixel range that starts at 50 and a type that starts as
 * TYPE_DISTANCE.
 */
package config;

/**
 * How the signal clusters are formed: range in pixels, and type 0 (around the first point, by distance) or
 * 1 (grid cells of that size).
 */
public class ClusterConfig {
    public static final int TYPE_DISTANCE = 0;
    public static final int TYPE_GRID = 1;

    private int range = 50;
    private int type = TYPE_DISTANCE;

    public int getRange() {
        return range;
    }

    /**
     * Any int is stored as given; no range check is made.
     */
    public void setRange(int range) {
        this.range = range;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted, though only TYPE_DISTANCE and TYPE_GRID are named.
     */
    public void setType(int type) {
        this.type = type;
    }
}
