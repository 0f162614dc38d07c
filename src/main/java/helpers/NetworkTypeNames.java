/*
 * Maps a TelephonyManager network-type constant to that constant's own name without the
 * NETWORK_TYPE_ prefix, so NETWORK_TYPE_LTE gives "LTE". It only reads its argument and keeps no
 * state.
 */
package helpers;

import android.telephony.TelephonyManager;

/**
 * Names of TelephonyManager network types, as SignalReading.classifyNetwork reads them.
 */
public final class NetworkTypeNames {
    private NetworkTypeNames() {
    }

    public static String getName(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            // The constants are inlined at compile time, so the switch runs on any Android
            // version; older devices simply never report NR.
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
            // Every other value, including NETWORK_TYPE_UNKNOWN and any type not listed here,
            // gives "UNKNOWN", so the result is never null.
            default: return "UNKNOWN";
        }
    }
}
