/*
 * Stores one screen on/off reading as an ObjectBox entity. getValue exposes screenOn to the
 * HistoryEntry history.
 */
package com.dravodex.vo;

import history.HistoryEntry;
import io.objectbox.annotation.Entity;

@Entity
public class ScreenOnOffVO implements HistoryEntry {
    public long id;
    public int screenOn;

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
        // The int is widened to long. A new object reports 0 until screenOn is set.
        return this.screenOn;
    }

    public ScreenOnOffVO() {
    }

    public ScreenOnOffVO(long id, int screenOn, long timeStamp) {
        this.id = id;
        this.screenOn = screenOn;
        this.timeStamp = timeStamp;
    }
}
