// Stand-in for the network-measurement SDK of the app's maker (not public): the SIM slot of a subscription.
package com.pelmelix.m2sdk.business.models;

public class SimSlotInfo {
    private final int simSlot;

    public SimSlotInfo(int simSlot) {
        this.simSlot = simSlot;
    }

    public int getSimSlot() {
        return simSlot;
    }
}
