/*
 * Hosts the signal map and its controls, choosing between two map kinds from the heatmap argument
 * at creation. Switching kind replaces this fragment with a new one rather than changing it in
 * place. onCreateView builds the MapView through MapViewUtility, the bottom sheet with a
 * ClusterSelection over it, the network filter, the coverage toggle with its carrier spinner, and
 * the follow and location buttons. Later state arrives through EventBus subscribers on the main
 * thread: map loaded, carrier list ready, carrier load failure, heatmap progress, zoom changes and
 * reset. Registration ends onCreateView and is undone in onDestroyView, so events are handled only
 * while their views exist.
 */
package com.pelmelix.signalhistory.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.pelmelix.signalhistory.activity.FragmentHolderActivity;
import com.pelmelix.signalhistory.maps.utils.MapViewUtility;
import com.pelmelix.signalhistory.maps.views.SignalBottomExpandView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;

import events.CarrierLoadFailedEvent;
import events.CarrierSelectedEvent;
import events.HeatmapEvent;
import events.MapLoadedEvent;
import events.ResetEvent;
import events.ZoomChangedEvent;
import listeners.ClusterSelection;
import signalresources.ArrayIds;
import signalresources.LayoutIds;
import signalresources.StringIds;
import signalresources.ViewIds;

/**
 * The signal map: recorded readings as clusters filtered by network type (or, with "heatmap", as a heatmap), the
 * coverage overlay with its carrier picker, my location, custom areas, and the bottom sheet with the current signal
 * or the readings of a tapped cluster. Arguments: theme_id, heatmap.
 */
public class MapFragment extends Fragment {
    /** Network type codes of the filter's entries: all, 2G, 3G, 4G, 5G, no signal. */
    static final int[] NETWORK_FILTER_CODES = {Integer.MAX_VALUE, 3, 4, 5, 6, 0};

    MapViewUtility mapUtility;
    private MapView mapView;
    private SignalBottomExpandView bottomSheet;
    private ClusterSelection selection;
    private CheckBox coverageToggle;
    private Spinner carrierSpinner;
    private ArrayAdapter<String> carrierAdapter;
    private View coverageProgress;
    private View coverageHint;
    /**
     * Set once the first carrier event has had its one chance to move the picker to the own
     * carrier, so later user choices of index 0 are not overridden.
     */
    private boolean ownCarrierOffered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContextThemeWrapper themed = FragmentThemes.themedContext(this);
        View root = inflater.cloneInContext(themed).inflate(LayoutIds.fragmentMap, container, false);
        boolean heatmap = getArguments() != null && getArguments().getBoolean("heatmap");

        mapUtility = new MapViewUtility(themed, this);
        mapView = mapUtility.createMapView(heatmap ? 1 : 2);
        ((FrameLayout) root.findViewById(ViewIds.mapContainer)).addView(mapView);
        // The map's state is stored under its own key "map"; see onSaveInstanceState.
        mapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("map") : null);
        mapUtility.setLoadingView(root.findViewById(ViewIds.loadingView));

        bottomSheet = new SignalBottomExpandView(themed);
        bottomSheet.getView((CoordinatorLayout) root, this);
        // The bottom sheet fills all three constructor roles of ClusterSelection.
        selection = new ClusterSelection(bottomSheet, bottomSheet, bottomSheet);
        // A plain tap on the map hides the sheet.
        mapUtility.setMapClickListener(point -> bottomSheet.hideSheet());

        Spinner networkSpinner = root.findViewById(ViewIds.networkTypeSpinner);
        networkSpinner.setAdapter(new ArrayAdapter<>(themed, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(ArrayIds.networkFilterNames)));
        networkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes NETWORK_FILTER_CODES, so the names in
                // networkFilterNames must be in the same order; position 3, for example, filters
                // for code 5.
                mapUtility.setNetworkType(NETWORK_FILTER_CODES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        coverageProgress = root.findViewById(ViewIds.coverageProgress);
        coverageHint = root.findViewById(ViewIds.coverageHint);
        carrierSpinner = root.findViewById(ViewIds.carrierSpinner);
        carrierAdapter = new ArrayAdapter<>(themed, android.R.layout.simple_spinner_dropdown_item);
        carrierSpinner.setAdapter(carrierAdapter);
        carrierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position goes straight to mapUtility; the adapter is filled from its
                // carrierNames in the same order.
                mapUtility.selectCarrierIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        coverageToggle = root.findViewById(ViewIds.coverageToggle);
        // enabled once the map is loaded
        coverageToggle.setEnabled(false);
        // Turning the overlay on or off also hides any leftover progress or zoom hint; onHeatmap
        // and onZoomChanged show them again.
        coverageToggle.setOnCheckedChangeListener((button, checked) -> {
            carrierSpinner.setVisibility(checked ? View.VISIBLE : View.GONE);
            coverageProgress.setVisibility(View.GONE);
            coverageHint.setVisibility(View.GONE);
            mapUtility.setHeatmapEnabled(checked);
        });
        // the coverage overlay and the filter are for the cluster map
        root.findViewById(ViewIds.mapFilters).setVisibility(heatmap ? View.GONE : View.VISIBLE);

        CheckBox heatmapToggle = root.findViewById(ViewIds.heatmapToggle);
        // The box is checked before its listener is attached, so setting the current mode here
        // does not call showMode.
        heatmapToggle.setChecked(heatmap);
        heatmapToggle.setOnCheckedChangeListener((button, checked) -> showMode(checked));

        CheckBox followToggle = root.findViewById(ViewIds.followToggle);
        followToggle.setOnCheckedChangeListener((button, checked) -> {
            // The follow flag is set before tracking starts, and both tracking switches follow the
            // box.
            mapUtility.followLocation = checked;
            mapUtility.setLocationTracking(checked, checked);
        });
        root.findViewById(ViewIds.myLocationButton).setOnClickListener(v -> mapUtility.moveToCurrentLocation());
        root.findViewById(ViewIds.signalButton).setOnClickListener(v -> bottomSheet.toggleSheet());
        root.findViewById(ViewIds.customAreasButton).setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), FragmentHolderActivity.class);
            intent.putExtra("whichFragment", "Custom Area List");
            intent.putExtra("theme_id", getArguments() != null ? getArguments().getInt("theme_id", 1) : 1);
            startActivity(intent);
        });

        // Registration comes after every view field is set, because the subscribers use those
        // fields.
        EventBus.getDefault().register(this);
        return root;
    }

    /** The map again, as clusters or as the heatmap: a new fragment in this one's place. */
    private void showMode(boolean heatmap) {
        // The arguments are copied, so theme_id carries over and only heatmap changes.
        Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        args.putBoolean("heatmap", heatmap);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        // The new fragment takes this one's container and tag; this one's onDestroyView then
        // unregisters it and destroys its map.
        getParentFragmentManager().beginTransaction().replace(getId(), fragment, getTag()).commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapLoaded(MapLoadedEvent event) {
        // The coverage toggle and cluster taps stay off until this event reports the map ready.
        coverageToggle.setEnabled(true);
        mapUtility.setClusterSelection(selection);
        // the own carrier is looked up so the coverage picker can start with it
        String operator = ((TelephonyManager) requireContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        // getNetworkOperator gives the MCC digits followed by the MNC digits, so more than three
        // characters are needed. For example, "123456" calls fetchCarrierInfo(456, 123), with the
        // MNC first.
        if (operator != null && operator.length() > 3) {
            mapUtility.fetchCarrierInfo(Integer.parseInt(operator.substring(3)), Integer.parseInt(operator.substring(0, 3)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarrierSelected(CarrierSelectedEvent event) {
        // Without a carrier list there is nothing to fill the spinner with.
        if (mapUtility.carrierNames == null) {
            return;
        }
        // Only the first event with index 0 may jump to the own carrier, and the flag is set
        // before the lookup so this happens once.
        if (!ownCarrierOffered && mapUtility.carrierAbbreviation != null && event.index == 0) {
            ownCarrierOffered = true;
            // indexOf gives -1 when the abbreviation is absent; index 0 is already selected, so
            // only a positive index moves the picker and returns without filling the spinner.
            int own = Arrays.asList(mapUtility.carrierCodes).indexOf(mapUtility.carrierAbbreviation);
            if (own > 0) {
                mapUtility.selectCarrierIndex(own);
                return;
            }
        }
        // The adapter is refilled on every event, so it always mirrors the latest carrierNames.
        carrierAdapter.clear();
        carrierAdapter.addAll(mapUtility.carrierNames);
        // An index outside the list leaves the spinner's selection as it is.
        if (event.index >= 0 && event.index < carrierAdapter.getCount()) {
            carrierSpinner.setSelection(event.index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarrierLoadFailed(CarrierLoadFailedEvent event) {
        Toast.makeText(requireContext(), StringIds.coverageUnavailable, Toast.LENGTH_LONG).show();
        // Unchecking runs the toggle's listener, which hides the picker and turns the overlay off.
        coverageToggle.setChecked(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeatmap(HeatmapEvent event) {
        // The progress view shows only while a heatmap load is reported as started; any other
        // state hides it.
        coverageProgress.setVisibility(event.state == HeatmapEvent.STARTED ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZoomChanged(ZoomChangedEvent event) {
        // coverage tiles exist for zoom 12 to 16 only
        boolean outOfRange = event.zoom < 12 || event.zoom > 16;
        // The hint shows only with the overlay on; zoom 11.5 or 16.5 shows it, while 12 and 16 do
        // not.
        coverageHint.setVisibility(coverageToggle.isChecked() && outOfRange ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReset(ResetEvent event) {
        // the sheet no longer shows a list: the tapped cluster is no longer marked
        int state = bottomSheet.getSheetState();
        // Only sheet states 0 and 3 clear the selection, and only when a cluster is selected, so
        // live points are redrawn only when a mark has to go.
        if ((state == 0 || state == 3) && selection.selected != null) {
            selection.clear();
            mapUtility.refreshLivePoints();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapState = new Bundle();
        // The map saves into a bundle of its own, which onCreateView later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(mapState);
        outState.putBundle("map", mapState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps events from reaching views that are being torn down.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        super.onDestroyView();
    }
}
