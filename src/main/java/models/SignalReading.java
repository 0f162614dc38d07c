/*
 * Holds the raw serving-cell values and derives display classes from them on demand.
 * classifyNetwork maps a type name to a DataPoint network code, and getDataSpeed turns that code
 * into a speed class when it is among the requested ones. getSignalLevel buckets dBm into 0-5
 * using an excellent threshold that depends on the network class.
 */
package models;

/**
 * One live reading of the serving cell, classified for display: network class, data-speed class and signal level.
 */
public class SignalReading {
    public Integer dbm;
    public String networkType;
    public boolean is5GConnected;

    /**
     * The network type code (see model.DataPoint.networkTypes) of a TelephonyManager network type name: 6 5G,
     * 5 4G, 4 3G, 3 2G, 2 Wi-Fi calling, 1 unknown.
     */
    public static int classifyNetwork(String networkTypeString, boolean is5G) {
        // The 5G flag wins over the type name, so a reading flagged 5G classifies as 6 even with a
        // null or LTE name.
        if (is5G || "NR".equals(networkTypeString)) {
            return 6;
        }
        if (networkTypeString == null) {
            return 1;
        }
        switch (networkTypeString) {
            case "LTE":
            case "LTE_CA":
                return 5;
            case "UMTS":
            case "HSDPA":
            case "HSUPA":
            case "HSPA":
            case "HSPAP":
            case "EVDO_0":
            case "EVDO_A":
            case "EVDO_B":
            case "EHRPD":
            case "TD_SCDMA":
                return 4;
            case "GPRS":
            case "EDGE":
            case "CDMA":
            case "1xRTT":
            case "IDEN":
            case "GSM":
                return 3;
            case "IWLAN":
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Data-speed class among the given network type codes: 0 (2G) to 3 (5G); -1 without signal or for another type.
     */
    public int getDataSpeed(int... types) {
        int type = classifyNetwork(networkType, is5GConnected);
        if (dbm == null || type < 3) {
            return -1;
        }
        for (int t : types) {
            if (t == type) {
                // Codes 3 to 6 map to 0 to 3. For example, LTE (5) with types {5, 6} gives 2, and
                // LTE with {6} gives -1.
                return type - 3;
            }
        }
        return -1;
    }

    /** Signal level 0 (none) to 5 (excellent) from dBm, on the LTE/5G scale or the 2G/3G one. */
    public int getSignalLevel() {
        if (dbm == null) {
            return 0;
        }
        int type = classifyNetwork(networkType, is5GConnected);
        int excellent = type >= 5 ? -85 : -70;
        int level = 5;
        // each 10 dB below the excellent threshold is one level less
        for (int threshold = excellent; level > 0 && dbm < threshold; threshold -= 10) {
            level--;
        }
        return level;
    }
}
