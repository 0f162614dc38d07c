// Stand-in for the network-measurement SDK of the app's maker (not public): start, lifecycle listeners, collection on/off, data access.
package com.pelmelix.m2sdk.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelmelix.m2sdk.business.models.DeviceInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The SDK facade. It keeps its state in its own preferences file, reads radio data from the
 * phone and answers every request on the main thread. It sends nothing anywhere.
 */
public final class M2SDK {
    public static final M2SDK INSTANCE = new M2SDK();
    static final String SDK_VERSION = "1.0-local";
    private static final String PREFS = "m2sdk_state";

    /** Receives the radio data, or null while the SDK is not initialised. */
    public interface RFNetworkDataCallback {
        void onResult(DataAvailability.RFNetworkDataAvailability availability);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<M2LifecycleListener> lifecycleListeners = new ArrayList<>();
    private final List<LoggingListener> loggingListeners = new ArrayList<>();
    private Context context;
    private M2SDKConfiguration configuration;

    private M2SDK() {
    }

    public synchronized void initialize(Context context, M2SDKConfiguration configuration) {
        if (this.context != context.getApplicationContext()) {
            // a new process state: listeners of another application instance are dropped
            lifecycleListeners.clear();
            loggingListeners.clear();
        }
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        SharedPreferences prefs = prefs(this.context);
        if (!prefs.contains("device_id")) {
            prefs.edit().putInt("device_id", new SecureRandom().nextInt(Integer.MAX_VALUE)).apply();
        }
        mainHandler.post(() -> {
            for (M2LifecycleListener l : new ArrayList<>(lifecycleListeners)) l.onSDKInitialized();
        });
        logEvent("sdk_initialized");
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public synchronized void addListener(M2LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    synchronized void addLoggingListener(LoggingListener listener) {
        if (!loggingListeners.contains(listener)) loggingListeners.add(listener);
    }

    public boolean isDataCollectionOn(Context context) {
        return prefs(context).getBoolean("collection_on", false);
    }

    /** Turns collection on; listeners hear onSDKCollectionStarted once the SDK is initialised. */
    public void turnOnDataCollection(Context context) {
        prefs(context).edit().putBoolean("collection_on", true).apply();
        if (!isInitialized()) return;
        mainHandler.post(() -> {
            for (M2LifecycleListener l : new ArrayList<>(lifecycleListeners)) l.onSDKCollectionStarted();
        });
        logEvent("sdk_collection_started");
    }

    public void turnOffDataCollection(Context context) {
        boolean wasOn = isDataCollectionOn(context);
        prefs(context).edit().putBoolean("collection_on", false).apply();
        if (!wasOn) return;
        mainHandler.post(() -> {
            for (M2LifecycleListener l : new ArrayList<>(lifecycleListeners)) l.onSDKCollectionStopped();
        });
        logEvent("sdk_collection_stopped");
    }

    public void getRFNetworkData(RFNetworkDataCallback callback) {
        Context ctx = context;
        mainHandler.post(() -> callback.onResult(ctx == null ? null : new DataAvailability.RFNetworkDataAvailability(ctx)));
    }

    public void getConfiguration(Function1<DataAvailability.ConfigurationAvailability, Unit> callback) {
        M2SDKConfiguration config = configuration;
        mainHandler.post(() -> callback.invoke(config == null ? null : new DataAvailability.ConfigurationAvailability(config)));
    }

    public void getDeviceInfoData(Function1<DeviceInfo, Unit> callback) {
        Context ctx = context;
        mainHandler.post(() -> callback.invoke(ctx == null ? null : new DeviceInfo(prefs(ctx).getInt("device_id", -1))));
    }

    /** The SDK's own analytics events go to the logging listeners when the configuration asks for them. */
    private void logEvent(String name) {
        M2SDKConfiguration config = configuration;
        if (config == null || !config.isSdkAnalyticEvents()) return;
        Bundle params = new Bundle();
        params.putString("app_name", config.getAppName());
        mainHandler.post(() -> {
            List<LoggingListener> listeners;
            synchronized (this) {
                listeners = new ArrayList<>(loggingListeners);
            }
            for (LoggingListener l : listeners) {
                try {
                    l.onLoggingEvent(new Pair<>(name, params));
                } catch (RuntimeException e) {
                    l.onError(e);
                }
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
