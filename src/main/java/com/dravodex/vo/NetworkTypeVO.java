/*
 * Stores one network connectivity reading as an ObjectBox entity for the HistoryEntry history.
 * getValue reports only the Wi-Fi enabled value.
 */
package com.dravodex.vo;

import history.HistoryEntry;
import io.objectbox.annotation.Entity;

@Entity
public class NetworkTypeVO implements HistoryEntry {
    public long id;
    /**
     * The three int fields start at Integer.MIN_VALUE rather than 0, so a field that was never set
     * can be told apart from a stored 0.
     */
    public int wifiEnabled = Integer.MIN_VALUE;

    public int wifiConnected = Integer.MIN_VALUE;

    public int mobileConnected = Integer.MIN_VALUE;

    public long timeStamp;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getTimeStamp() {
        return this.timeStamp;
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public long getValue() {
        // An unset wifiEnabled returns Integer.MIN_VALUE widened to long, not 0.
        return this.wifiEnabled;
    }

    public NetworkTypeVO() {
    }

    public NetworkTypeVO(int wifiEnabled, int wifiConnected, int mobileConnected, long id, long timeStamp) {
        this.wifiEnabled = wifiEnabled;
        this.wifiConnected = wifiConnected;
        this.mobileConnected = mobileConnected;
        this.id = id;
        this.timeStamp = timeStamp;
    }
}
