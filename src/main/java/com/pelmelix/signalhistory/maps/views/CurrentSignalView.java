/*
 * Shows the current signal of the data SIM in a view that is built once from a themed context.
 * getView inflates the layout, caches the theme colour resource ids and registers a lifecycle
 * observer. Each resume asks M2SDK for network data, and the callback subscribes to the
 * primary-cell LiveData once. Each update passes through onSignalChanged, which drops updates from
 * other SIM slots, to updateSignalViews. That method either shows a no-signal or IWLAN message, or
 * fills in the operator, dBm, data speed and level colours. On destroy the LiveData reference is
 * cleared and release nulls the context, after which updates are ignored.
 */
package com.pelmelix.signalhistory.maps.views;

import formatters.SignalTextFormatter;
import helpers.EdgeToEdgeHelper;
import helpers.NetworkTypeNames;
import models.SignalReading;

import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.pelmelix.m2sdk.business.models.MNSI;
import com.pelmelix.m2sdk.business.repositories.MNSI_TYPE;
import com.pelmelix.m2sdk.business.repositories.SIM_SLOT_TYPE;
import com.pelmelix.m2sdk.external.AccessDeniedException;
import com.pelmelix.m2sdk.external.DataAvailability.RFNetworkDataAvailability;
import com.pelmelix.m2sdk.external.M2SDK;

import signalresources.ColorIds;
import signalresources.LayoutIds;
import signalresources.StringIds;
import signalresources.ThemeAttrIds;
import signalresources.ViewIds;

/**
 * UI view for showing the users current signal strength.
 * This is a UI class so the context must be a ContextThemeWrapper.
 */
public class CurrentSignalView {

    View rootView;
    ContextThemeWrapper context;

    LinearLayout signalLayout;
    TextView dbmView;
    TextView operatorView;
    ImageView signalIcon;
    TextView dataView;
    TextView typeView;

    TextView noSignalView;

    /**
     * Set by createView; release and the data subscription both use it, so neither may run before
     * getView.
     */
    LifecycleOwner lifecycleOwner;
    /**
     * Both stay null until the SDK callback delivers data. A non-null primaryCellData also acts as
     * the loaded flag that stops loadRfNetworkData from asking again.
     */
    RFNetworkDataAvailability availability = null;
    LiveData<MNSI> primaryCellData = null;

    /**
     * These hold colour resource ids, not colour values. createView resolves them from theme
     * attributes, and getColor converts them later.
     */
    int level0Color;
    int level1Color;
    int level2Color;
    int level3Color;
    int level4Color;
    int level5Color;
    int defaultColor;

    int level0ColorAlt;
    int level3ColorAlt;


    public CurrentSignalView(ContextThemeWrapper context) {
        this.context = context;
    }

    /**
     * Called on every resume. Once a subscription exists, later resumes return at once. The SDK
     * answers through onAvailabilityReady.
     */
    private void loadRfNetworkData() {
        // If we've loaded data then ignore.
        if (primaryCellData != null) return;

        M2SDK m2sdk = M2SDK.INSTANCE;
        m2sdk.getRFNetworkData(this::onAvailabilityReady);
    }

    /**
     * One TypedValue is reused for every lookup, so each field is read right after its own
     * resolveAttribute call. The view starts with the no-signal message visible and the signal
     * layout invisible until the first matching update arrives.
     */
    private View createView(LifecycleOwner lifecycleOwner) {
        this.rootView = View.inflate(context, LayoutIds.currentSignalView, null);

        EdgeToEdgeHelper.applyInsets(this.context, this.rootView);

        TypedValue resolvedAttr = new TypedValue();
        Resources.Theme theme = this.context.getTheme();

        theme.resolveAttribute(ThemeAttrIds.level3Color, resolvedAttr, true);
        this.level3Color = resolvedAttr.resourceId;
        theme.resolveAttribute(ThemeAttrIds.level2Color, resolvedAttr, true);
        this.level2Color = resolvedAttr.resourceId;
        theme.resolveAttribute(ThemeAttrIds.level1Color, resolvedAttr, true);
        this.level1Color = resolvedAttr.resourceId;
        theme.resolveAttribute(ThemeAttrIds.level0Color, resolvedAttr, true);
        this.level0Color = resolvedAttr.resourceId;

        theme.resolveAttribute(ThemeAttrIds.defaultColor, resolvedAttr, true);
        this.defaultColor = resolvedAttr.resourceId;
        theme.resolveAttribute(ThemeAttrIds.level5Color, resolvedAttr, true);
        this.level5Color = resolvedAttr.resourceId;
        theme.resolveAttribute(ThemeAttrIds.level4Color, resolvedAttr, true);
        this.level4Color = resolvedAttr.resourceId;
        theme.resolveAttribute(ThemeAttrIds.level3ColorAlt, resolvedAttr, true);
        this.level3ColorAlt = resolvedAttr.resourceId;
        theme.resolveAttribute(ThemeAttrIds.level0ColorAlt, resolvedAttr, true);
        this.level0ColorAlt = resolvedAttr.resourceId;

        operatorView = rootView.findViewById(ViewIds.operatorView);
        dataView = rootView.findViewById(ViewIds.dataView);
        dbmView = rootView.findViewById(ViewIds.dbmView);
        typeView = rootView.findViewById(ViewIds.typeView);
        signalIcon = rootView.findViewById(ViewIds.signalIcon);
        noSignalView = rootView.findViewById(ViewIds.noSignalView);
        noSignalView.setVisibility(View.VISIBLE);
        signalLayout = rootView.findViewById(ViewIds.signalLayout);
        signalLayout.setVisibility(View.INVISIBLE);

        // Listen for lifecycle events that we care about.
        this.lifecycleOwner = lifecycleOwner;
        // From here on, ON_RESUME triggers loadRfNetworkData and ON_DESTROY tears everything down.
        lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);

        return rootView;
    }

    /**
     * Maps a signal level to a colour resource id. Levels 5 and 4 use their own colours, and 0 and
     * 3 use the alternate colours. Any other level, such as 1 or 2, falls back to defaultColor.
     */
    private int getSignalIconColor(int level) {
        int colorId = defaultColor;
        if (level == 5) {
            colorId = level5Color;
        } else if (level == 4) {
            colorId = level4Color;
        } else if (level == 0) {
            colorId = level0ColorAlt;
        } else if (level == 3) {
            colorId = level3ColorAlt;
        }
        return colorId;
    }

    /**
     * Maps the data speed code to a colour resource id. -1 and 0 share level0Color, and 1 to 3 use
     * the matching level colour. Any other value, for example 4, uses ColorIds.defaultDataColor.
     */
    private int getDataColor(int dataSpeed) {
        int colorId = ColorIds.defaultDataColor;
        if (dataSpeed == -1 || dataSpeed == 0) {
            colorId = level0Color;
        } else if (dataSpeed == 1) {
            colorId = level1Color;
        } else if (dataSpeed == 2) {
            colorId = level2Color;
        } else if (dataSpeed == 3) {
            colorId = level3Color;
        }

        return colorId;
    }

    /**
     * SDK callback. Adding a DefaultLifecycleObserver to a lifecycle that is already created
     * delivers onCreate straight away, so observation starts at once and stays bound to the
     * owner's lifecycle.
     */
    private void onAvailabilityReady(RFNetworkDataAvailability availability) {
        try {
            this.availability = availability;

            if (availability != null) {
                if (primaryCellData == null) {
                    // If this throws AccessDeniedException, primaryCellData stays null, so the
                    // next resume asks the SDK again.
                    primaryCellData = availability.getPrimaryCellLiveData(MNSI_TYPE.PRIMARY_CELL);

                    lifecycleOwner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                        @Override
                        public void onCreate(LifecycleOwner owner) {
                            primaryCellData.observe(lifecycleOwner,CurrentSignalView.this::onSignalChanged);
                        }
                    });
                }
            }
        } catch (AccessDeniedException exception) {

        }
    }


    /**
     * Drops the LiveData and availability references, so a later load would subscribe afresh.
     */
    private void detachLiveData() {
        if (primaryCellData != null) {
            primaryCellData.removeObserver(signal -> {
                onSignalChanged(signal);
            });
            primaryCellData = null;
            availability = null;
        }
    }

    /**
     * Listen for lifecycle changes.
     */
    LifecycleObserver lifecycleObserver = new LifecycleObserver() {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        void onCreate() {

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onStart() {

        }

        // Resume is the only event that loads data, so the first subscription waits until the
        // owner is resumed.
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        void resume() {
            loadRfNetworkData();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause() {

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStop() {

        }

        // detachLiveData runs first; release then nulls the context and unregisters this observer.
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy() {
            detachLiveData();
            release();
        }
    };
    /**
     * Show the proper views based on there being no signal.
     */
    private void updateSignalViews(MNSI primaryCell) {
        if (context == null) return;

        // Any of these conditions shows the message instead of readings: no cell, no dBm, an IWLAN
        // network by code or by name, an empty or UNKNOWN type name, or a network class of 1 from
        // SignalReading.classifyNetwork.
        if (primaryCell == null || primaryCell.getDbm() == null
                || primaryCell.getNetworkType() == TelephonyManager.NETWORK_TYPE_IWLAN
                || primaryCell.getNetworkTypeString().equals("")
                || primaryCell.getNetworkTypeString().equals("UNKNOWN")
                || primaryCell.getNetworkTypeString().equals("IWLAN")
                || SignalReading.classifyNetwork(primaryCell.getNetworkTypeString(), primaryCell.is5GConnected()) == 1) {

            // An IWLAN connection gets its own message.
            boolean onIwlan = false;
            if (primaryCell != null) {
                onIwlan = primaryCell.getNetworkType() == TelephonyManager.NETWORK_TYPE_IWLAN;
            }

            if (onIwlan) {
                noSignalView.setText(context.getString(StringIds.iwlanMessage));
            } else {
                noSignalView.setText(context.getString(StringIds.noSignalMessage));
            }

            signalLayout.setVisibility(View.INVISIBLE);
            noSignalView.setVisibility(View.VISIBLE);
        } else {
            signalLayout.setVisibility(View.VISIBLE);
            signalIcon.setVisibility(View.VISIBLE);
            noSignalView.setVisibility(View.GONE);

            // Update the operator name.
            operatorView.setText(primaryCell.getNetworkOperatorName());

            if (primaryCell.getDbm() == null) {
                dbmView.setText("");
            } else {
                // The last three characters of the text are drawn at 60% size. For an 8-character
                // text, the span covers indexes 5 to 8.
                String dbmText = primaryCell.getDbm() + context.getResources().getString(StringIds.dbmUnit);
                SpannableString dbmSpan = new SpannableString(dbmText);
                dbmSpan.setSpan(new RelativeSizeSpan(0.6f), dbmText.length() - 3, dbmText.length(), 0);
                dbmView.setText(dbmSpan);
            }

            // A SignalReading built from the cell turns the dBm, network type and 5G flag into a
            // data speed code and a signal level.
            SignalReading currentReading = new SignalReading();
            currentReading.dbm = primaryCell.getDbm();

            if (primaryCell.getNetworkType() != TelephonyManager.NETWORK_TYPE_IWLAN) {
                currentReading.networkType = primaryCell.getNetworkTypeString();
            } else {
                currentReading.networkType = NetworkTypeNames.getName(primaryCell.getVoiceNetworkType());
            }
            currentReading.is5GConnected = primaryCell.is5GConnected();
            int dataSpeed = currentReading.getDataSpeed(0, 3, 4, 5, 6);
            dataView.setText(SignalTextFormatter.getDataSpeedText(context, dataSpeed));
            dataView.setTextColor(context.getResources().getColor(getDataColor(dataSpeed)));

            int level = currentReading.getSignalLevel();
            typeView.setText(SignalTextFormatter.getSignalLevelText(context, level));
            signalIcon.setColorFilter(context.getResources().getColor(getSignalIconColor(level)));
        }
    }

    /**
     * LiveData observer entry point. An update is dropped when the signal is null, when
     * availability is not yet set, or when the signal's SIM slot differs from the data SIM slot,
     * so only the data SIM's cell is shown.
     */
    final void onSignalChanged(MNSI signal) {
        // If either the signal or the availability is null then ignore the event.
        if (signal == null) return;

        try {
            if (availability == null) return;

            // Check if the signal data is for data sim or not.
            if (availability.getSimSlot(context, SIM_SLOT_TYPE.DATA).getSimSlot() != signal.getSimSlot()) return;

            updateSignalViews(signal);
        } catch (AccessDeniedException e) {
            Log.d("CurrentSignalView", "Access Denied " + e.getMessage());
        }
    }

    /**
     * Needs lifecycleOwner, so it may only run after getView. With context null, updateSignalViews
     * returns early for any update still delivered.
     */
    public void release() {
        context = null;
        lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
    }

    /**
     * The view is built only on the first call. Later calls return the cached view and ignore the
     * lifecycleOwner they pass.
     */
    public View getView(LifecycleOwner lifecycleOwner) {
        if (rootView == null) {
            rootView = createView(lifecycleOwner);
        }

        return rootView;
    }

}
