// Stand-in for the network-measurement SDK of the app's maker (not public): the id the SDK gives this install.
package com.pelmelix.m2sdk.business.models;

public class DeviceInfo {
    private final int deviceId;

    public DeviceInfo(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
