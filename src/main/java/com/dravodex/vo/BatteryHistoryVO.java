package com.dravodex.vo;

import history.HistoryEntry;
import io.objectbox.annotation.Entity;

/**
 * One battery sample: level in percent, BatteryManager status, voltage in volts, temperature in
 * degrees Celsius and the screen brightness (0-255) at that time.
 */
@Entity
public class BatteryHistoryVO implements HistoryEntry {
    public long id;

    public int batteryLevel;

    public int batteryStatus;

    public float voltage;

    public float tempC;

    public int brightness;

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
        return batteryLevel;
    }

    public BatteryHistoryVO() {
    }
}
