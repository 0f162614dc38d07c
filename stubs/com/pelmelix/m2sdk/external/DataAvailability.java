// Stand-in for the network-measurement SDK of the app's maker (not public): the data the SDK offers, read from TelephonyManager.
package com.pelmelix.m2sdk.external;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;

import com.pelmelix.m2sdk.business.models.MNSI;
import com.pelmelix.m2sdk.business.models.SimSlotInfo;
import com.pelmelix.m2sdk.business.repositories.MNSI_TYPE;
import com.pelmelix.m2sdk.business.repositories.SIM_SLOT_TYPE;

import java.util.List;

public class DataAvailability {

    /** The SDK's configuration state. */
    public static class ConfigurationAvailability {
        private final M2SDKConfiguration configuration;

        ConfigurationAvailability(M2SDKConfiguration configuration) {
            this.configuration = configuration;
        }

        public String getSDKVersion() {
            return M2SDK.SDK_VERSION;
        }
    }

    /** Radio network data: readings of the serving cell of the data SIM. */
    public static class RFNetworkDataAvailability {
        static final long READ_INTERVAL_MS = 5000;

        private final Context context;

        RFNetworkDataAvailability(Context context) {
            this.context = context.getApplicationContext();
        }

        public void addLoggingListener(LoggingListener listener) throws M2Exception {
            if (listener == null) throw new M2Exception("No logging listener");
            M2SDK.INSTANCE.addLoggingListener(listener);
        }

        /** A live data that reads the cell every few seconds while it has an active observer. */
        public LiveData<MNSI> getPrimaryCellLiveData(MNSI_TYPE type) throws AccessDeniedException {
            requirePermission(Manifest.permission.ACCESS_FINE_LOCATION);
            return new CellLiveData(this);
        }

        public SimSlotInfo getSimSlot(Context context, SIM_SLOT_TYPE type) throws AccessDeniedException {
            requirePermission(Manifest.permission.READ_PHONE_STATE);
            int subId = type == SIM_SLOT_TYPE.DATA ? SubscriptionManager.getDefaultDataSubscriptionId()
                    : SubscriptionManager.getDefaultVoiceSubscriptionId();
            return new SimSlotInfo(SubscriptionManager.getSlotIndex(subId));
        }

        private void requirePermission(String permission) throws AccessDeniedException {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                throw new AccessDeniedException(permission);
            }
        }

        /** One reading of the data SIM's serving cell. */
        MNSI readPrimaryCell() {
            int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) tm = tm.createForSubscriptionId(subId);

            int dataType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            int voiceType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            try {
                dataType = tm.getDataNetworkType();
                voiceType = tm.getVoiceNetworkType();
            } catch (SecurityException e) {
                // without READ_PHONE_STATE the network type stays unknown
            }

            Integer dbm = null;
            SignalStrength strength = tm.getSignalStrength();
            if (strength != null) {
                List<CellSignalStrength> cells = strength.getCellSignalStrengths();
                if (!cells.isEmpty() && cells.get(0).getDbm() != Integer.MAX_VALUE) dbm = cells.get(0).getDbm();
            }

            return new MNSI(dbm, dataType, voiceType, networkTypeName(dataType), tm.getNetworkOperatorName(),
                    dataType == TelephonyManager.NETWORK_TYPE_NR, SubscriptionManager.getSlotIndex(subId));
        }

        static String networkTypeName(int type) {
            switch (type) {
                case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
                case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
                case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
                case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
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
                case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
                case TelephonyManager.NETWORK_TYPE_NR: return "NR";
                default: return "UNKNOWN";
            }
        }
    }

    /** Reads the cell on the main thread at a fixed interval while observed. */
    static class CellLiveData extends LiveData<MNSI> {
        private final RFNetworkDataAvailability source;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable reader = new Runnable() {
            @Override
            public void run() {
                setValue(source.readPrimaryCell());
                handler.postDelayed(this, RFNetworkDataAvailability.READ_INTERVAL_MS);
            }
        };

        CellLiveData(RFNetworkDataAvailability source) {
            this.source = source;
        }

        @Override
        protected void onActive() {
            handler.post(reader);
        }

        @Override
        protected void onInactive() {
            handler.removeCallbacks(reader);
        }
    }
}
