/*
 * Stores one Bluetooth adapter reading as an ObjectBox entity and exposes it through HistoryEntry.
 * getValue reduces the reading to a 0/1 on-or-off value.
 */
package com.dravodex.vo;

import android.bluetooth.BluetoothAdapter;

import history.HistoryEntry;
import io.objectbox.annotation.Entity;

@Entity
public class BluetoothVO implements HistoryEntry {
    /**
     * An ID of 0 lets the store assign one on put. The cursor's put writes the resulting ID back
     * here.
     */
    public long id;
    public int state;

    public int scanState;

    public int connectedDeviceCount;

    public int aclConnectedState; // ACL Connection State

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
        // Only STATE_ON maps to 1. Every other state, including the default 0, maps to 0.
        return state == BluetoothAdapter.STATE_ON ? 1 : 0;
    }

    public BluetoothVO() {
    }

    /**
     * Parameter order differs from field order: aclConnectedState comes before
     * connectedDeviceCount. Swapping these arguments at a call site compiles without error.
     */
    public BluetoothVO(long id, int state, int scanState, int aclConnectedState, int connectedDeviceCount,
                          long timeStamp) {
        this.id = id;
        this.state = state;
        this.scanState = scanState;
        this.aclConnectedState = aclConnectedState;
        this.connectedDeviceCount = connectedDeviceCount;
        this.timeStamp = timeStamp;
    }
}
