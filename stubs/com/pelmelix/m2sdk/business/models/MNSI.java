// Stand-in for the network-measurement SDK of the app's maker (not public): one reading of the serving cell.
package com.pelmelix.m2sdk.business.models;

public class MNSI {
    private final Integer dbm;
    private final int networkType;
    private final int voiceNetworkType;
    private final String networkTypeString;
    private final String networkOperatorName;
    private final boolean is5GConnected;
    private final int simSlot;

    public MNSI(Integer dbm, int networkType, int voiceNetworkType, String networkTypeString,
                String networkOperatorName, boolean is5GConnected, int simSlot) {
        this.dbm = dbm;
        this.networkType = networkType;
        this.voiceNetworkType = voiceNetworkType;
        this.networkTypeString = networkTypeString;
        this.networkOperatorName = networkOperatorName;
        this.is5GConnected = is5GConnected;
        this.simSlot = simSlot;
    }

    /** Signal strength in dBm, null when the phone reports none. */
    public Integer getDbm() {
        return dbm;
    }

    /** TelephonyManager.NETWORK_TYPE_* of the data connection. */
    public int getNetworkType() {
        return networkType;
    }

    public int getVoiceNetworkType() {
        return voiceNetworkType;
    }

    /** "LTE", "NR", "HSPA", ...; "UNKNOWN" when there is no data network. */
    public String getNetworkTypeString() {
        return networkTypeString;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public boolean is5GConnected() {
        return is5GConnected;
    }

    public int getSimSlot() {
        return simSlot;
    }
}
