package com.dravodex.vo;

import history.HistoryEntry;
import io.objectbox.annotation.Entity;

/**
 * One GPS sample: isEnabled is 1 when the GPS provider is on, gpsStatus the system location mode
 * (Settings.Secure.LOCATION_MODE).
 */
@Entity
public class GpsVO implements HistoryEntry {
    public long id;

    public int isEnabled;

    public int gpsStatus;

    public long timeStamp;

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
        return isEnabled;
    }

    public GpsVO() {
    }
}
