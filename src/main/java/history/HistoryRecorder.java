/*
 * Works as one registered broadcast receiver plus a main-thread tick that reschedules itself.
 * Broadcasts trigger unforced samples of the kind they concern. The tick forces a sample of every
 * kind and then prunes old rows, and start runs it once right away. Every sample goes through
 * store, which compares a short key of the sample's deciding values with the last key stored for
 * that class. It writes to ObjectBox only when the key changed or the sample is forced. Broadcasts
 * arrive and the tick runs on the main thread, so within this class the shared map and counter are
 * only touched there.
 */
package history;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.dravodex.vo.BatteryHistoryVO;
import com.dravodex.vo.BatteryHistoryVOInfo;
import com.dravodex.vo.BluetoothVO;
import com.dravodex.vo.BluetoothVOInfo;
import com.dravodex.vo.DeviceBootVO;
import com.dravodex.vo.DeviceBootVOInfo;
import com.dravodex.vo.GpsVO;
import com.dravodex.vo.GpsVOInfo;
import com.dravodex.vo.NetworkTypeVO;
import com.dravodex.vo.NetworkTypeVOInfo;
import com.dravodex.vo.ScreenOnOffVO;
import com.dravodex.vo.ScreenOnOffVOInfo;
import com.dravodex.vo.SignalTypeVO;
import com.dravodex.vo.SignalTypeVOInfo;

import java.util.HashMap;
import java.util.Map;

import init.ProcessInit;
import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.Property;

/**
 * Records the battery history: follows Android's broadcasts for battery, screen, Bluetooth,
 * location and connectivity, samples everything every 15 minutes, stores a sample of each kind
 * when it changes, and drops samples older than the history option keeps.
 */
public class HistoryRecorder extends BroadcastReceiver {

    private static final String TAG = "HistoryRecorder";
    /**
     * 15 minutes, or 900,000 ms, between forced samples.
     */
    static final long SAMPLE_INTERVAL_MS = 15 * 60 * 1000L;
    /** A boot time that differs from the stored one by more than this is a new boot. */
    static final long BOOT_TOLERANCE_MS = 60 * 1000L;

    private final Context context;
    private final ProcessInit settings;
    /**
     * Main-looper handler, so the tick runs on the same thread as onReceive.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The values of the last stored sample of each kind. */
    private final Map<Class<?>, String> lastStored = new HashMap<>();
    /**
     * Counts ACL connects minus disconnects seen since registration; links already open before
     * start are not counted.
     */
    private int aclConnectedCount;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Forced, so each kind gets at least one row per interval even while nothing changes.
            sampleAll(true);
            prune();
            // Posted again on each run, so the next run starts 15 minutes after this one ends.
            handler.postDelayed(this, SAMPLE_INTERVAL_MS);
        }
    };

    public HistoryRecorder(Context context, ProcessInit settings) {
        this.context = context;
        this.settings = settings;
    }

    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // From Android 13 the not-exported flag limits delivery to broadcasts from the system and
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        // The boot check comes first. The tick then runs at once, taking the first forced sample
        // and scheduling the next.
        recordBoot();
        tick.run();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is ignored.
        if (action == null) return;
        switch (action) {
            case Intent.ACTION_BATTERY_CHANGED:
                recordBattery(intent, false);
                break;
            case Intent.ACTION_SCREEN_ON:
            case Intent.ACTION_SCREEN_OFF:
                recordScreen(Intent.ACTION_SCREEN_ON.equals(action), false);
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                aclConnectedCount++;
                recordBluetooth(false);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                // Clamped at 0, because a disconnect can arrive for a link opened before
                // registration.
                aclConnectedCount = Math.max(0, aclConnectedCount - 1);
                recordBluetooth(false);
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
            case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED:
                recordBluetooth(false);
                break;
            case LocationManager.PROVIDERS_CHANGED_ACTION:
                recordGps(false);
                break;
            // Reached by CONNECTIVITY_ACTION and WIFI_STATE_CHANGED_ACTION; both re-read network
            // and signal.
            default:
                recordNetwork(false);
                recordSignal(false);
                break;
        }
    }

    /** Samples every kind; forced samples are stored even when nothing changed. */
    void sampleAll(boolean force) {
        // Registering a null receiver only returns the current sticky battery broadcast, or null,
        // which recordBattery ignores.
        recordBattery(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)), force);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager no screen sample is taken.
        if (pm != null) recordScreen(pm.isInteractive(), force);
        recordBluetooth(force);
        recordGps(force);
        recordNetwork(force);
        recordSignal(force);
    }

    void recordBattery(Intent intent, boolean force) {
        if (intent == null) return;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing level (-1) or a non-positive scale skips the sample.
        if (level < 0 || scale <= 0) return;
        BatteryHistoryVO vo = new BatteryHistoryVO();
        // Integer percent, truncated: level 45 of scale 50 gives 90, and level 1 of 3 gives 33.
        vo.batteryLevel = level * 100 / scale;
        vo.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Converts millivolts to volts and tenths of a degree to degrees: 4123 gives 4.123 V and
        // 312 gives 31.2 °C.
        vo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f;
        vo.tempC = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        // Brightness falls back to 0 when the setting is not found.
        vo.brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        // Voltage and temperature move with every broadcast: only level and status count as a change
        store(vo, vo.batteryLevel + "/" + vo.batteryStatus, force);
    }

    void recordScreen(boolean on, boolean force) {
        ScreenOnOffVO vo = new ScreenOnOffVO();
        vo.screenOn = on ? 1 : 0;
        store(vo, String.valueOf(vo.screenOn), force);
    }

    void recordBluetooth(boolean force) {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
        // A device with no Bluetooth adapter gets no sample.
        if (adapter == null) return;
        BluetoothVO vo = new BluetoothVO();
        try {
            vo.state = adapter.getState();
        } catch (SecurityException e) {
            // Without permission to read the adapter state, the whole sample is skipped.
            return;
        }
        try {
            vo.scanState = adapter.getScanMode();
        } catch (SecurityException e) {
            // Android 12 and later give the scan mode only with the scan permission
            vo.scanState = BluetoothAdapter.ERROR;
        }
        // No link can be open while the adapter is not on, so the counter restarts at 0.
        if (vo.state != BluetoothAdapter.STATE_ON) aclConnectedCount = 0;
        vo.connectedDeviceCount = aclConnectedCount;
        vo.aclConnectedState = aclConnectedCount > 0 ? BluetoothAdapter.STATE_CONNECTED : BluetoothAdapter.STATE_DISCONNECTED;
        // The connected state follows from the count, so the key leaves it out; each connect or
        // disconnect still changes the key through the count.
        store(vo, vo.state + "/" + vo.scanState + "/" + vo.connectedDeviceCount, force);
    }

    void recordGps(boolean force) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        GpsVO vo = new GpsVO();
        vo.isEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
        vo.gpsStatus = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // A change in either the GPS provider switch or the location mode stores a sample.
        store(vo, vo.isEnabled + "/" + vo.gpsStatus, force);
    }

    void recordNetwork(boolean force) {
        NetworkTypeVO vo = new NetworkTypeVO();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager, wifiEnabled keeps the value a new NetworkTypeVO starts with.
        if (wm != null) vo.wifiEnabled = wm.isWifiEnabled() ? 1 : 0;
        vo.wifiConnected = activeNetworkType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
        // With no connected network both flags are 0.
        vo.mobileConnected = activeNetworkType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
        store(vo, vo.wifiEnabled + "/" + vo.wifiConnected + "/" + vo.mobileConnected, force);
    }

    void recordSignal(boolean force) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return;
        SignalTypeVO vo = new SignalTypeVO();
        // On Wi-Fi the generation is GEN_WIFI, whatever cellular network is also present.
        if (activeNetworkType() == ConnectivityManager.TYPE_WIFI) {
            vo.generation = SignalTypeVO.GEN_WIFI;
        } else {
            try {
                // Uses the data network type from Android 7. A SecurityException, as when the
                // phone-state permission is missing, gives GEN_UNKNOWN.
                vo.generation = generationOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? tm.getDataNetworkType() : tm.getNetworkType());
            } catch (SecurityException e) {
                vo.generation = SignalTypeVO.GEN_UNKNOWN;
            }
        }
        // getSignalStrength exists from Android 9; earlier versions store RATING_NO_VALUE.
        SignalStrength strength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? tm.getSignalStrength() : null;
        vo.signalStrengthRating = strength == null ? SignalTypeVO.RATING_NO_VALUE : ratingOf(strength.getLevel());
        // signalStatus holds the strength in dBm of the first cell that reports one
        vo.signalStatus = SignalTypeVO.SIGNAL_STRENGTH_UNKOWN_VALUE;
        if (strength != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (CellSignalStrength cell : strength.getCellSignalStrengths()) {
                // Integer.MAX_VALUE marks a cell without a dBm reading, so such cells are passed
                // over.
                if (cell.getDbm() != Integer.MAX_VALUE) {
                    vo.signalStatus = cell.getDbm();
                    break;
                }
            }
        }
        // The dBm value is not in the key, so a strength change within the same rating and
        // generation stores nothing unless forced.
        store(vo, vo.generation + "/" + vo.signalStrengthRating, force);
    }

    /** Stores a DeviceBootVO when the device booted since the last one stored. */
    void recordBoot() {
        // This is the wall clock minus the time since boot, so a clock change shifts the value;
        // the tolerance absorbs that. For example, a stored 1,000,000 and a current 1,030,000 are
        // 30 s apart, within 60 s, so they count as the same boot.
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        try {
            // Compared only with the most recently stamped boot row.
            DeviceBootVO last = store().boxFor(DeviceBootVO.class).query()
                    .orderDesc(DeviceBootVOInfo.TIME_STAMP).build().findFirst();
            if (last != null && Math.abs(last.bootTime - bootTime) <= BOOT_TOLERANCE_MS) return;
            DeviceBootVO vo = new DeviceBootVO();
            vo.bootTime = bootTime;
            vo.timeStamp = System.currentTimeMillis();
            store().boxFor(DeviceBootVO.class).put(vo);
        } catch (Exception | LinkageError e) {
            // Errors from loading the store are caught along with exceptions, so a failed boot
            // check is logged and start goes on.
            Log.w(TAG, "boot not recorded", e);
        }
    }

    /** Removes every sample older than the period the history option keeps. */
    public void prune() {
        // For example, if the option keeps 86,400,000 ms, rows stamped more than a day ago are
        // removed.
        long cutoff = System.currentTimeMillis() - settings.getHistoryKeptMs();
        // All kinds share one try, so a failure skips the remaining removals until the next tick
        // prunes again.
        try {
            remove(BatteryHistoryVO.class, BatteryHistoryVOInfo.TIME_STAMP, cutoff);
            remove(BluetoothVO.class, BluetoothVOInfo.TIME_STAMP, cutoff);
            remove(DeviceBootVO.class, DeviceBootVOInfo.TIME_STAMP, cutoff);
            remove(GpsVO.class, GpsVOInfo.TIME_STAMP, cutoff);
            remove(NetworkTypeVO.class, NetworkTypeVOInfo.TIME_STAMP, cutoff);
            remove(ScreenOnOffVO.class, ScreenOnOffVOInfo.TIME_STAMP, cutoff);
            remove(SignalTypeVO.class, SignalTypeVOInfo.TIME_STAMP, cutoff);
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "history not pruned", e);
        }
    }

    private <T> void remove(Class<T> type, Property<T> timeStamp, long cutoff) {
        // less is strict, so a row stamped exactly at the cutoff stays.
        store().boxFor(type).query(timeStamp.less(cutoff)).build().remove();
    }

    /** Puts a sample stamped now, unless forced is false and it equals the last one of its kind. */
    private void store(HistoryEntry vo, String values, boolean force) {
        // Keys are kept per sample class. A kind not yet in the map, as right after start, always
        // counts as changed. Forced samples skip the comparison but still refresh the key.
        if (!force && values.equals(lastStored.get(vo.getClass()))) return;
        // The timestamp is set here, at store time, for every kind.
        vo.setTimeStamp(System.currentTimeMillis());
        try {
            // Gets the box for the sample's runtime class; the cast lets one method put every
            // kind.
            @SuppressWarnings("unchecked")
            Box<HistoryEntry> box = (Box<HistoryEntry>) store().boxFor(vo.getClass());
            box.put(vo);
            // The key is remembered only after a successful put, so a sample that failed to store
            // is tried again at the next equal reading.
            lastStored.put(vo.getClass(), values);
        } catch (Exception | LinkageError e) {
            // A full or unavailable store drops the sample; recording goes on with the next one
            Log.w(TAG, "sample not stored", e);
        }
    }

    private BoxStore store() {
        // Reads the store from the application object on every call; every caller in this class
        // calls it inside a try that logs and swallows failures.
        return BatteryWidgetApplication.instance.getBoxStore();
    }

    /** ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, another type, or -1 when not connected. */
    private int activeNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * Groups network types into the sample's generations; any type not listed, including
     * NETWORK_TYPE_UNKNOWN, gives GEN_UNKNOWN.
     */
    static int generationOf(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return SignalTypeVO.GEN_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return SignalTypeVO.GEN_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                // 4G is the newest generation the samples know
                return SignalTypeVO.GEN_4G;
            default:
                return SignalTypeVO.GEN_UNKNOWN;
        }
    }

    /** Android's signal levels as ratings: none or unknown, poor, moderate, good, great. */
    static int ratingOf(int level) {
        // The default covers SIGNAL_STRENGTH_GREAT and any level outside the listed ones, so an
        // unexpected 7 also rates excellent.
        switch (level) {
            case SignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN:
                return SignalTypeVO.RATING_NO_VALUE;
            case SignalStrength.SIGNAL_STRENGTH_POOR:
                return SignalTypeVO.RATING_BAD;
            case SignalStrength.SIGNAL_STRENGTH_MODERATE:
                return SignalTypeVO.RATING_FAIR;
            case SignalStrength.SIGNAL_STRENGTH_GOOD:
                return SignalTypeVO.RATING_GOOD;
            default:
                return SignalTypeVO.RATING_EXCELLENT;
        }
    }
}
