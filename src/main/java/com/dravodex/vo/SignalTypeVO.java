/*
 * Stores one cellular or Wi-Fi signal reading as an ObjectBox entity. getValue folds the strength
 * rating into three levels for the HistoryEntry history.
 */
package com.dravodex.vo;

import history.HistoryEntry;
import io.objectbox.annotation.Entity;

@Entity
public class SignalTypeVO implements HistoryEntry {
    public long id;
    /**
     * generation, signalStrengthRating and signalStatus start at Integer.MIN_VALUE. This is also
     * the value of GEN_UNKNOWN and RATING_VALUE_OUT_OF_BOUNDS, so an unset field reads as unknown
     * or out of bounds.
     */
    public int generation = Integer.MIN_VALUE;
    public static int GEN_UNKNOWN = Integer.MIN_VALUE;
    public static int GEN_WIFI = 1;
    public static int GEN_2G = 2;
    public static int GEN_3G = 3;
    public static int GEN_4G = 4;

    public static int SIGNAL_STRENGTH_UNKOWN_VALUE = -120;
    public static int RATING_BAD = 0;
    public static int RATING_NO_VALUE = -2;
    public static int RATING_VALUE_OUT_OF_BOUNDS = Integer.MIN_VALUE;
    public static int RATING_FAIR = 1;
    public static int RATING_GOOD = 2;
    public static int RATING_EXCELLENT = 3;

    public int signalStrengthRating = Integer.MIN_VALUE;

    public int signalStatus = Integer.MIN_VALUE;

    public long timeStamp;


    public SignalTypeVO() {
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public long getValue() {
        // Ratings of -2 (no value) or Integer.MIN_VALUE, which includes an unset rating, give 0.
        // Ratings of 0 or 1 give 1, and 2 or 3 give 2. Any other rating, for example 5, falls
        // through to the final return of 0.
        if (signalStrengthRating == RATING_NO_VALUE
                || signalStrengthRating == RATING_VALUE_OUT_OF_BOUNDS) return 0;
        else if (signalStrengthRating == RATING_BAD || signalStrengthRating == RATING_FAIR) return 1;
        else if (signalStrengthRating == RATING_EXCELLENT || signalStrengthRating == RATING_GOOD) return 2;
        return 0;
    }

    public SignalTypeVO(long id, int generation, int signalStrengthRating, int signalStatus, long timeStamp) {
        this.id = id;
        this.generation = generation;
        this.signalStrengthRating = signalStrengthRating;
        this.signalStatus = signalStatus;
        this.timeStamp = timeStamp;
    }
}
