/*
 * Shows recorded signal data on a Google map, either as clustered markers or as a coverage
 * heatmap, together with area polygons and the device location. The constructor registers with the
 * lifecycle, the polygon source and the RF network SDK. createMapView builds the MapView;
 * onMapReady then sets up the map, places the camera and calls refreshMap, which builds the
 * content chosen by viewMode. Database queries and HTTP requests run on workerHandler and post
 * their results to mainHandler, and clusterManager.loading blocks a new cluster load while one is
 * running. Camera changes reload clusters when the camera leaves the last loaded bounds or zoom
 * bucket, and refetch the carrier list that heatmap tile URLs read under the tile provider's lock.
 */
package com.pelmelix.signalhistory.maps.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;
import com.pelmelix.m2sdk.business.models.MNSI;
import com.pelmelix.m2sdk.business.repositories.MNSI_TYPE;
import com.pelmelix.m2sdk.business.repositories.SIM_SLOT_TYPE;
import com.pelmelix.m2sdk.external.AccessDeniedException;
import com.pelmelix.m2sdk.external.DataAvailability;
import com.pelmelix.m2sdk.external.M2SDK;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

import clustering.ClusterStyle;
import clustering.MarkerStyle;
import clustering.SignalClusterManager;
import clustering.SignalClusterRenderer;
import config.ClusterConfig;
import data.PolygonDataSource;
import data.SessionTracker;
import database.SignalDatabase;
import events.CarrierLoadFailedEvent;
import events.CarrierSelectedEvent;
import events.HeatmapEvent;
import events.MapLoadedEvent;
import events.ZoomChangedEvent;
import helpers.HttpHelper;
import items.SignalClusterItem;
import listeners.CameraChangeDispatcher;
import listeners.CarrierFilter;
import listeners.ClusterListener;
import listeners.ClusterSelection;
import listeners.LivePointsListener;
import listeners.PolygonListener;
import model.DataPoint;
import records.AggregateRecord;
import records.PolygonRing;
import records.SignalRecord;
import resources.Colors;
import resources.Drawables;
import resources.Strings;
import threads.WorkerThreads;
import tracking.LocationTracker;

/**
 * The instance is itself the callback for the map, the polygon source, its own cluster manager,
 * the session tracker's live points and platform location updates, so each of these events arrives
 * in the methods below; map work that must run on the main thread is posted to mainHandler.
 */
public class MapViewUtility implements OnMapReadyCallback, PolygonListener, ClusterListener, LocationListener, LivePointsListener {
    private static final String TAG = "MapViewUtility";
    /**
     * Static, so every instance of this class shares one network-type filter. Integer.MAX_VALUE
     * stands for all types, while 0, 3, 4, 5 and 6 each pick one type; getNetworkTypeParam,
     * filterByCurrentNetwork and filterByNetworkType all read it.
     */
    private static int currentNetworkType = Integer.MAX_VALUE;
    /**
     * High accuracy with a 5000 ms interval; balanced power with the library default interval.
     */
    private static final LocationRequest highAccuracyRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(5000);
    /**
     * restartLocationUpdates picks between these two requests by its lowPowerMode argument; being
     * static, they are shared by all instances.
     */
    private static final LocationRequest lowPowerRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    private MapView mapView;
    LifecycleOwner lifecycleOwner;
    private GoogleMap googleMap = null;
    boolean active = true;
    /**
     * Handed over by the map through locationSource.activate and cleared by deactivate; fixes from
     * the fused listener are dropped while it is null.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    private MNSI selectedMnsi;
    /**
     * Newest fix from the fused callback or from updateLocation; initLocationTracker seeds a new
     * tracker with it.
     */
    private Location lastLocation;
    private LocationTracker locationTracker;
    /**
     * Set to null in onDestroy; most methods test it and return early, so calls that arrive after
     * destruction do nothing.
     */
    private ContextThemeWrapper context;
    private View loadingView = null;
    /**
     * Read by refreshMap: 1 loads the heatmap from the local database, 2 sets up clusters,
     * polygons and the location tracker, 3 enables the coverage tile overlay. createMapView
     * overwrites this default.
     */
    private int viewMode = 2;
    private SignalDatabase dataStore;
    /**
     * Filled by applyCarrierInfo from the first element of the carrier lookup; -1 until then.
     */
    private int carrierId = -1;
    public String carrierAbbreviation = null;
    /**
     * mnc and mcc stay -1 until fetchCarrierInfo runs, which skips the request when both equal the
     * previous pair.
     */
    private int mnc = -1;

    private int mcc = -1;
    private SignalClusterManager clusterManager;
    private SignalClusterRenderer pointRenderer;
    private MarkerStyle markerStyle;
    private ClusterStyle clusterStyle;
    private GoogleMap.OnMapClickListener mapClickListener;

    /**
     * -1 means the preference has not been read; getClusterRange loads it on first use, with 50 as
     * the default.
     */
    private int clusterRange = -1;

    private int clusterMarkerSize = -1;
    /**
     * Stays -1 when loadClusterType runs without a context, in which case getClusterType returns
     * -1.
     */
    private int clusterType = -1;
    /**
     * Written on the worker thread in updateClusters and read by the runnable that call posts to
     * the main thread.
     */
    private List<SignalClusterItem> clusterPoints;
    /**
     * Installed as the map's camera-change listener in initClusterRenderer; setupCameraListener
     * adds this class's handler to it, and refreshMap clears its listeners before each rebuild.
     */
    private CameraChangeDispatcher cameraChangeDispatcher = new CameraChangeDispatcher();
    /**
     * Kept so that initClusterRenderer can hand it to a renderer that is created later.
     */
    private CarrierFilter carrierFilter = null;
    String apiKey;
    /** Base URL of the coverage API: the default preference "coverage_host". */
    String coverageHost;
    private GoogleApiClient apiClient = null;
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = null;
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = null;
    private LocationSource locationSource = null;
    private com.google.android.gms.location.LocationListener fusedLocationListener = null;
    /**
     * Becomes non-null once the primary-cell LiveData is obtained; observeRfNetworkData and
     * onRfDataAvailable use it as a guard so that only one subscription is set up.
     */
    LiveData<MNSI> primaryCellLiveData = null;
    // worker thread
    private Handler workerHandler;
    // MAIN THREAD
    private Handler mainHandler = new Handler();
    private ClusterConfig clusterConfig = new ClusterConfig();
    private MapZoomHelper zoomHelper = new MapZoomHelper();
    /**
     * -1 until the first camera change, or until refreshClustersIfMoved or isClusterUpdateNeeded
     * reads the zoom straight from the map.
     */
    private float currentZoom = -1.0f;
    /**
     * Zoom of the last cluster load made while the zoom was unlocked; refreshClustersIfMoved
     * compares its zoom bucket with that of currentZoom.
     */
    private float loadedZoom = -1.0f;
    /**
     * Zoom of the last carrier-coverage request; isClusterUpdateNeeded compares its zoom bucket
     * with that of the camera.
     */
    private float lastRequestedZoom = -1.0f;
    private boolean heatmapEnabled = false;
    /**
     * -1 means the zoom is unlocked; any other value replaces the camera zoom for database queries
     * and for clustering.
     */
    private float zoomOverride = -1.0f;
    private boolean lowPowerMode = true;
    /**
     * Handles of the polygons now on the map, kept so that clearPolygons can remove each one.
     */
    private List<Polygon> polygons = new ArrayList<>();
    private PolygonDataSource dataSource;
    /**
     * Rings drawn by addPolygons; onPolygonsChanged redraws all of them, while onPolygonAdded
     * draws a single new one.
     */
    private List<PolygonRing> pendingPolygons;
    SessionTracker signalDataStore;
    FusedLocationProviderClient fusedClient;
    LocationCallback locationCallback;

    /**
     * Set to true once refreshMap has finished building mode 1 or 2 on the main thread;
     * setLiveUpdates ignores calls until then.
     */
    private boolean dataLoaded = false;

    /**
     * Registers with the polygon source and takes its current rings, starts the worker handler,
     * subscribes to RF network data, and reads the API key and the coverage host. No map is
     * created here; createMapView must be called to get a view.
     */
    public MapViewUtility(ContextThemeWrapper context, LifecycleOwner lifecycleOwner) {
        this.context = context;
        this.dataStore = SignalDatabase.getInstance(context);
        this.workerHandler = WorkerThreads.start("MapViewThread");
        this.dataSource = PolygonDataSource.getInstance(context);
        this.dataSource.addListener(this);
        this.pendingPolygons = this.dataSource.getPolygons();

        this.signalDataStore = SessionTracker.getInstance(context);

        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);

        // Keeps only the newest fix of each batch and forwards it to the location tracker through
        // updateLocation.
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                MapViewUtility.this.lastLocation = locationResult.getLastLocation();

                MapViewUtility.this.updateLocation(locationResult.getLastLocation());
            }
        };

        // Field initializers run before this constructor body, so lifecycleObserver is already
        // non-null here; the fields its callbacks read (signalDataStore, context,
        // locationCallback) are assigned above this call.
        lifecycleOwner.getLifecycle().addObserver(this.lifecycleObserver);
        this.lifecycleOwner = lifecycleOwner;

        // Requests RF data now; the primary-cell subscription itself is created in a lifecycle
        // onCreate callback added by onRfDataAvailable.
        this.observeRfNetworkData();

        this.apiKey = context.getString(Strings.apiKey);
        // Read only once, so a changed preference takes effect only in a new instance; every
        // coverage, carrier and tile URL starts with this host.
        this.coverageHost = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("coverage_host", "https://api.coverage.example");
    }

    /**
     * Asks the platform LocationManager for the cached fix of the GPS, network and fused
     * providers. A SecurityException from a lookup is swallowed, so a missing permission simply
     * gives null for that provider; the fused lookup also swallows IllegalArgumentException. The
     * result is null when no provider has a fix.
     */
    private Location getBestLastLocation(@NonNull Context context) {
        Location location = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = null;
        Location network = null;
        try {
            gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
        }
        try {
            network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {

        }
        try {
            location = locationManager.getLastKnownLocation(LocationManager.FUSED_PROVIDER);
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e2) {
            // the fused provider may be missing
        }
        // Two rounds of pickBetterLocation: GPS against network first, then the winner against the
        // fused fix.
        return pickBetterLocation(pickBetterLocation(gps, network), location);
    }

    /**
     * Returns true when newLocation should replace currentBestLocation. Any location beats null,
     * and the null check on currentBestLocation comes first, so two nulls also give true. A fix
     * more than two minutes newer always wins and one more than two minutes older always loses;
     * inside that window accuracy decides. Example: 30 s newer, 10 m against 20 m gives a delta of
     * -10, so it is more accurate and wins; 30 s newer but 250 m worse from the same provider
     * gives 250, which is above 200, so it loses.
     */
    private boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        if (newLocation == null) {
            return false;
        }

        // 120000 ms; timeDelta is compared against it in both directions.
        final int TWO_MINUTES = 1000 * 60 * 2;
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in meters, so a negative delta means the new fix is tighter. The
        // int cast drops the fraction: 10.4 against 10.9 gives 0, which counts as neither more nor
        // less accurate.
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isSameProvider = isSameProvider(newLocation.getProvider(),
                currentBestLocation.getProvider());

        // At equal accuracy a newer fix wins. A newer fix that is worse by at most 200 m wins only
        // when it comes from the same provider.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Null-aware equality: two null provider names count as the same provider.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }


    /**
     * Runs when the SDK reports RF data availability. The added observer fetches and observes the
     * primary-cell LiveData in its onCreate, and each reported cell goes to observeSelectedMnsi. A
     * null availability, or a subscription that already exists, changes nothing.
     */
    private void onRfDataAvailable(@Nullable DataAvailability.RFNetworkDataAvailability availability) {
        // listen for primary cell changes
        if (availability != null && primaryCellLiveData == null) {
            this.lifecycleOwner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onCreate(@NonNull LifecycleOwner owner) {
                    // If access is denied, primaryCellLiveData stays null and no cell updates
                    // arrive.
                    try {
                        primaryCellLiveData = availability.getPrimaryCellLiveData(MNSI_TYPE.COMPLETE);
                        primaryCellLiveData.observe(lifecycleOwner, mnsi -> {
                            observeSelectedMnsi(mnsi);
                        });
                    } catch (AccessDeniedException e) {

                    }
                }
            });
        }
    }

    // only cells of the data SIM slot are passed to the location tracker
    private void applySelectedMnsi(MNSI mnsi, DataAvailability.RFNetworkDataAvailability availability) {
        // Ignores the cell unless its SIM slot equals the data SIM slot, and also when access is
        // denied. With a null availability or a destroyed context, selectedMnsi keeps its old
        // value.
        if (availability != null && context != null) {
            try {
                if (availability.getSimSlot(context, SIM_SLOT_TYPE.DATA).getSimSlot() != mnsi.getSimSlot()) {
                    return;
                }
            } catch (AccessDeniedException e) {
                return;
            }
            // Stored even when there is no tracker yet, so that initLocationTracker can pass it on
            // later.
            selectedMnsi = mnsi;
            if (locationTracker != null) {
                locationTracker.setMnsi(selectedMnsi);
            }
        }
    }

    /**
     * Falls back to 50 both when there is no context and when the preference is missing.
     */
    private void loadClusterMarkerSize() {
        if (context == null) {
            this.clusterMarkerSize = 50;
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            this.clusterMarkerSize = sharedPreferences.getInt("cluster_marker_size", 50);
        }
    }

    /**
     * Same pattern as loadClusterMarkerSize, for the cluster_range preference.
     */
    private void loadClusterRange() {
        if (context == null) {
            this.clusterRange = 50;
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            this.clusterRange = sharedPreferences.getInt("cluster_range", 50);
        }
    }

    /**
     * The preference default is 0; without a context the field keeps its current value.
     */
    private void loadClusterType() {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.clusterType = sharedPreferences.getInt("cluster_type", 0);
    }

    /**
     * Builds a new tracker on the current map on every call, replacing any earlier one, and seeds
     * it with the last known cell and fix so that it can draw before the next update arrives.
     * googleMap must already be set by onMapReady.
     */
    private void initLocationTracker() {
        if (context == null) {
            return;
        }
        this.locationTracker = new LocationTracker(this.googleMap, this.context, Drawables.locationMarker);

        this.locationTracker.setMnsi(this.selectedMnsi);

        this.locationTracker.setLocation(this.lastLocation);
    }

    /**
     * Turns currentNetworkType into the path segment used in tile and carrier URLs; for example 5
     * gives "4g", while Integer.MAX_VALUE or any unknown value gives the comma list of all types.
     */
    private String getNetworkTypeParam() {
        switch (currentNetworkType) {
            case 0:
                return "no_signal";
            case 3:
                return "2g";
            case 4:
                return "3g";
            case 5:
                return "4g";
            case 6:
                return "5g";
            default:
                // all network types
                return "2g,3g,4g,5g,no_signal";
        }
    }

    /**
     * Looks up the carrier id and abbreviation for an mnc/mcc pair on the worker thread. A repeat
     * of the last pair returns at once; a new pair replaces the stored one before the request is
     * posted.
     */
    public void fetchCarrierInfo(final int mnc, final int mcc) {
        if (this.mnc != -1 && this.mcc != -1 && this.mnc == mnc && this.mcc == mcc) {
            // already called
            return;
        }
        this.mnc = mnc;
        this.mcc = mcc;
        workerHandler.post(new Runnable() {
            public void run() {
                URL url = null;

                final String requestUrl = String
                        .format(
                                Locale.US,
                                "%s/geostats/carriers/?mnc=%d&mcc=%d&&apikey=%s",
                                coverageHost,
                                MapViewUtility.this.mnc,
                                MapViewUtility.this.mcc,
                                apiKey
                        );

                try {
                    url = new URL(requestUrl);
                } catch (MalformedURLException e) {
                    // A malformed URL is rethrown as AssertionError on the worker thread.
                    throw new AssertionError(e);
                }

                try {
                    String result = HttpHelper.get(url, false);
                    JSONArray carriers = new JSONArray(result);
                    applyCarrierInfo(carriers);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

                // Posted whether or not the lookup worked, and it carries the current selection
                // index, which stays -1 until a carrier list has been parsed or a carrier
                // selected.
                EventBus.getDefault()
                        .post(new CarrierSelectedEvent(selectedCarrierIndex));
            }
        });
    }

    /**
     * Create the MapView, load cluster preferences and initialize the maps SDK
     */
    @NonNull
    public MapView createMapView(int mode) {

        // mode is stored for refreshMap, which runs later from onMapReady. Because getMapAsync
        // answers asynchronously, the cluster preferences loaded here are in place before
        // initClusterRenderer reads them. An error from MapsInitializer is printed and otherwise
        // ignored.
        this.viewMode = mode;
        GoogleMapOptions options = new GoogleMapOptions();

        this.mapView = new MapView(this.context, options);
        this.mapView.getMapAsync(this);

        loadClusterRange();
        loadClusterType();
        try {
            MapsInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.mapView;
    }

    /**
     * Null until onMapReady has run.
     */
    public GoogleMap getGoogleMap() {
        return this.googleMap;
    }

    /**
     * Locking copies currentZoom into zoomOverride, so later loads and clustering keep that zoom.
     * Unlocking after a lock checks at once whether the camera has left the loaded area or zoom
     * bucket, and whether the carrier list must be fetched again. If currentZoom is still -1,
     * locking stores -1, which the rest of the class reads as unlocked.
     */
    public void setZoomLocked(boolean locked) {
        float oldOverride = this.zoomOverride;
        if (locked) {
            this.zoomOverride = this.currentZoom;
        } else {
            this.zoomOverride = -1.0f;
        }
        if (oldOverride != -1.0f && locked == false) {
            refreshClustersIfMoved();
            if (isClusterUpdateNeeded()) {
                // The int cast truncates, so a camera zoom of 13.7 requests 13.
                fetchCarrierCoverage((int) this.currentZoom);
            }
        }
    }

    public void releaseWorker() {
        WorkerThreads.quit(workerHandler);
    }

    /**
     * The filter is cleared both here and in the renderer, so a renderer built later will not pick
     * it up again.
     */
    public void clearFilter() {
        this.carrierFilter = null;
        if (this.pointRenderer != null) {
            this.pointRenderer.clearFilter();
        }
    }

    /**
     * Restores the camera written by saveCameraPosition once the view has been laid out. The
     * stored string is "lat,lng,zoom": "10.5,20.25,14.0" splits into three parts and moves the
     * camera to (10.5, 20.25) at zoom 14 without animation. A string with fewer than three parts,
     * or with non-numeric parts, throws inside the layout callback.
     */
    private void moveToSavedCamera() {
        this.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener to prevent it from firing multiple times
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (googleMap != null && context != null) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    String camera = sharedPreferences.getString("camera", "0,0,1");
                    String[] cameraSplit = (camera != null) ? camera.split(",") : new String[]{"0", "0", "1"};
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(cameraSplit[0]), Double.parseDouble(cameraSplit[1])), Float.parseFloat(cameraSplit[2]));
                    googleMap.moveCamera(update);
                }
            }
        });
    }

    /**
     * Writes the camera in the "lat,lng,zoom" form that moveToSavedCamera parses; it is called
     * from onPause, and apply writes to disk asynchronously.
     */
    public void saveCameraPosition() {
        if (googleMap == null || context == null) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();


        CameraPosition position = googleMap.getCameraPosition();

        editor.putString("camera", position.target.latitude + "," + position.target.longitude + "," + position.zoom);
        editor.apply();
    }

    /**
     * Needs fine or coarse permission and a ready map. It centers on the best cached fix at zoom
     * 17 through the main handler, or shows a toast when no provider has a fix; without permission
     * it does nothing.
     */
    public void moveToCurrentLocation() {
        if (context != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (googleMap == null) {
                return;
            }
            Location lastLocation = getBestLastLocation(context);
            if (lastLocation != null) {
                LatLng location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                mainHandler.post(new Runnable() {
                    public void run() {
                        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(location, 17f);
                        googleMap.animateCamera(center);
                    }
                });
            } else {
                Toast.makeText(context, context.getResources().getString(Strings.locationUnavailable), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Picks the first camera: the saved one if there is one, otherwise an animation to the best
     * cached fix at zoom 12, two seconds after layout. Without any location permission it returns
     * before either, so a saved camera is not restored in that case.
     */
    private void moveToInitialCamera() {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String savedCamera = sharedPreferences.getString("camera", null);

        if (
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return;
        }

        if (savedCamera != null) {
            moveToSavedCamera();
        } else {
            animateToLocationAfterLayout(12f, 2000);
        }
    }

    /**
     * Turns on the map's my-location layer only when both fine and coarse permission are granted;
     * googleMap must be non-null when this is called.
     */
    public void enableMyLocation() {
        if (context != null) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Builds the fused-location parts used by the GoogleApiClient path. These are a listener that
     * forwards each fix to the map's location layer and pans the camera while followLocation is
     * set, connection callbacks that start high-accuracy updates once connected, and the
     * LocationSource the map activates. It only builds the client; connectApiClient starts the
     * connection. Called from the lifecycle onCreate.
     */
    public void initLocationServices(Context context) {
        this.fusedLocationListener = new com.google.android.gms.location.LocationListener() {

            public void onLocationChanged(Location l) {
                if (locationListener != null) {
                    locationListener.onLocationChanged(l);
                }
                if (followLocation) {
                    final LatLng latlng = new LatLng(l.getLatitude(), l.getLongitude());
                    // Camera calls are posted to the main handler because the map object may only
                    // be used on the main thread.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            CameraUpdate center = CameraUpdateFactory.newLatLng(latlng);
                            googleMap.animateCamera(center);
                        }
                    });
                }
            }
        };
        this.connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            public void onConnected(@Nullable Bundle bundle) {
                if (context != null) {
                    if (
                            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    ||
                                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // false selects the 5000 ms high-accuracy request. The permission check
                        // above uses the context passed to initLocationServices, not the field
                        // that onDestroy clears.
                        MapViewUtility.this.restartLocationUpdates(context, false);
                    }
                }
            }

            public void onConnectionSuspended(int i) {

            }
        };
        this.connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

            }
        };
        // The map calls activate when its location layer is switched on; the listener stored then
        // receives the fixes from fusedLocationListener.
        this.locationSource = new LocationSource() {
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                locationListener = onLocationChangedListener;
            }

            public void deactivate() {
                locationListener = null;
            }
        };
        // If the map is not ready yet, onMapReady installs this source instead.
        if (googleMap != null) {
            this.googleMap.setLocationSource(locationSource);
        }
        this.apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
    }

    /**
     * Removes the listener's current request before adding one of the two static requests, so the
     * listener holds only one request at a time. Nothing happens while the client is disconnected,
     * and apiClient must already be built by initLocationServices.
     */
    private void restartLocationUpdates(Context context, boolean lowPowerMode) {
        this.lowPowerMode = lowPowerMode;
        if (apiClient.isConnected()) {
            FusedLocationProviderApi api = LocationServices.FusedLocationApi;
            api.removeLocationUpdates(apiClient, fusedLocationListener);

            if (context != null
                    && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ) {
                api.requestLocationUpdates(apiClient, this.lowPowerMode ? lowPowerRequest : highAccuracyRequest, fusedLocationListener);
            }
        }
    }

    /**
     * Waits for the next global layout and removes itself so it runs only once, then animates to
     * the best cached fix at the given zoom after delayMillis. With no permission, no map or no
     * cached fix, the camera does not move. The fix is read at layout time, not when the delay
     * ends.
     */
    private void animateToLocationAfterLayout(final float zoom, final long delayMillis) {
        this.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener to prevent it from firing multiple times
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (context != null) {
                    if (
                            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    ||
                                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                        if (googleMap == null) {
                            return;
                        }
                        Location lastLocation = getBestLastLocation(context);
                        if (lastLocation != null) {
                            LatLng location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                            mainHandler.postDelayed(new Runnable() {
                                public void run() {
                                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(location, zoom);
                                    googleMap.animateCamera(center);
                                }
                            }, delayMillis); // Apply the delay
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from onPause; connectApiClient is called from onCreate and onResume. Both do nothing
     * until initLocationServices has built the client.
     */
    public void disconnectApiClient() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    public void connectApiClient() {
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Stored so that initClusterRenderer can apply it to a manager created later; if the manager
     * already exists it is applied at once.
     */
    public void setMarkerStyle(MarkerStyle style) {
        this.markerStyle = style;
        if (clusterManager != null) {
            clusterManager.setMarkerStyle(style);
        }
    }

    public void setClusterStyle(ClusterStyle style) {
        this.clusterStyle = style;
        if (this.clusterManager != null) {
            this.clusterManager.setClusterStyle(style);
        }
    }

    /**
     * Ignored until refreshMap has built the map. Turning live updates on reloads clusters and
     * lets the renderer draw live points; turning them off clears all items and markers on the
     * main thread. pointRenderer must exist, which holds in cluster mode.
     */
    public void setLiveUpdates(boolean liveUpdates) {
        if (dataLoaded == false) {
            return;
        }

        if (liveUpdates) {
            this.liveUpdates = true;
            this.updateClusters();
            this.pointRenderer.liveUpdates = true;
        } else {
            this.liveUpdates = false;
            this.pointRenderer.liveUpdates = false;

            this.mainHandler.post(new Runnable() {
                public void run() {
                    clusterManager.clearItems();
                    clusterManager.getMarkerCollection().clear();
                    clusterManager.getClusterMarkerCollection().clear();
                }
            });
        }
    }

    public void setClustersVisible(boolean visible) {
        if (clusterManager != null) {
            clusterManager.setVisible(visible);
        }
    }

    public void refreshLivePoints() {
        if (this.pointRenderer != null) {
            this.pointRenderer.refresh();
        }
    }

    public void setCarrierFilter(CarrierFilter filter) {
        this.carrierFilter = filter;
        if (this.pointRenderer != null) {
            this.pointRenderer.setCarrierFilter(filter);
        }
    }

    /**
     * Stored so that onMapReady can install it when the map arrives later.
     */
    public void setMapClickListener(GoogleMap.OnMapClickListener mapClickListener) {
        this.mapClickListener = mapClickListener;

        if (this.googleMap != null) {
            this.googleMap.setOnMapClickListener(mapClickListener);
        }
    }

    private boolean liveUpdates = true;

    /**
     * points is read on the main thread, and the items are added on top of the existing ones
     * without clearing. A locked zoom takes precedence over the camera zoom.
     */
    public void updateLivePoints(List<DataPoint> points) {
        // filterByCurrentNetwork runs inside the posted runnable, so the network type in effect
        // when the runnable runs decides which points are kept. When there is no cluster manager
        // the batch is dropped.
        Log.d(TAG, "updateLivePoints - " + points.size());

        mainHandler.post(new Runnable() {
            public void run() {
                if (clusterManager == null) {
                    return;
                }
                clusterManager.addItems(filterByCurrentNetwork(points));
                float requestedZoom = MapViewUtility.this.zoomOverride == -1.0f ? MapViewUtility.this.currentZoom : MapViewUtility.this.zoomOverride;
                clusterManager.cluster(requestedZoom);
            }
        });
    }

    public void setLoadingView(View v) {
        this.loadingView = v;
    }

    /**
     * Removes every drawn polygon first and then redraws all pending rings on the main thread, so
     * no ring is drawn twice.
     */
    @Override
    public void onPolygonsChanged() {
        mainHandler.post(new Runnable() {
            public void run() {
                clearPolygons();
                addPolygons();
            }
        });
    }

    /**
     * Called by the cluster manager after a cluster pass has been drawn. Clearing loading lets
     * updateClusters run again; camera moves that were ignored during the load are caught up by
     * refreshClustersIfMoved, and the carrier list is fetched again if the heatmap needs it.
     */
    @Override
    public void onClustersRendered() {
        clusterManager.loading = false;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        refreshClustersIfMoved();

        if (isClusterUpdateNeeded()) {
            fetchCarrierCoverage(this.currentZoom);
        }
    }

    @Override
    public void onClusterRefreshRequested() {
        updateClusters();
    }

    @Override
    public void onPolygonRemoved(PolygonRing poly) {

    }

    /**
     * Draws only the new ring, on the main thread; onPolygonRemoved takes no action.
     */
    @Override
    public void onPolygonAdded(PolygonRing poly) {
        mainHandler.post(new Runnable() {
            public void run() {
                addPolygon(poly);
            }
        });
    }

    /**
     * Draws one ring as a filled polygon with a 7 px stroke and keeps its handle in polygons for
     * later removal. The map must already be ready.
     */
    private void addPolygon(PolygonRing linearRing) {
        if (context == null) {
            return;
        }
        PolygonOptions polygonOptions = new PolygonOptions();

        polygonOptions.strokeColor(context.getResources().getColor(Colors.polygonStroke));

        polygonOptions.strokeWidth(7);
        polygonOptions.fillColor(context.getResources().getColor(Colors.polygonFill));

        polygonOptions.addAll(linearRing.points);

        // Add polygon on the map
        polygons.add(this.getGoogleMap().addPolygon(polygonOptions));
    }


    private void clearPolygons() {
        for (Polygon poly : this.polygons) {
            poly.remove();
        }
        this.polygons.clear();
    }

    private void addPolygons() {
        for (PolygonRing linearRing : pendingPolygons) {
            addPolygon(linearRing);
        }
    }
    /**
     * Creates the cluster manager and renderer only once, using the range, type, marker size,
     * filter and styles known at that point, and sends marker clicks and camera changes through
     * them. setupCameraListener runs on every call, and since refreshMap clears the dispatcher
     * first, each rebuild leaves a single camera handler.
     */
    private void initClusterRenderer() {
        if (this.clusterManager == null) {
            this.clusterManager = new SignalClusterManager(this.context, this.googleMap);

            this.clusterConfig.setRange(this.getClusterRange());
            this.clusterConfig.setType(this.getClusterType());

            this.clusterManager.setConfig(this.clusterConfig);

            this.pointRenderer = new SignalClusterRenderer(this.context, this.googleMap, this.clusterManager);
            this.pointRenderer.setMarkerSize(this.getClusterMarkerSize());
            if (this.carrierFilter != null) {
                this.pointRenderer.setCarrierFilter(this.carrierFilter);
            }
            this.clusterManager.setMarkerStyle(this.markerStyle);
            this.clusterManager.setClusterStyle(this.clusterStyle);
            this.clusterManager.setRenderer(this.pointRenderer);

            this.googleMap.setOnMarkerClickListener(this.clusterManager);
            this.googleMap.setOnCameraChangeListener(this.cameraChangeDispatcher);
            this.clusterManager.setListener(this);

        }


        this.setupCameraListener();
    }

    /**
     * Visible region from the latest camera change; updateClusters queries twice this area, and
     * fetchCarrierCoverage sends it as its request box.
     */
    private LatLngBounds visibleBounds;

    /**
     * Clears markers, polygons and overlays, then rebuilds according to viewMode. The dispatcher
     * is cleared on the worker before that same runnable posts the main-thread setup, so the new
     * camera listener is always added after the clear. Mode 1 reads the whole database on the
     * worker, and mode 3 never sets dataLoaded.
     */
    private void refreshMap() {
        if (googleMap == null) {
            return;
        }
        this.googleMap.clear();

        mapView.getOverlay().clear();

        this.workerHandler.post(new Runnable() {
            public void run() {
                cameraChangeDispatcher.clearListeners();
                if (viewMode == 1) {
                    // HEATMAP
                    loadHeatmapOverlay();

                    mainHandler.post(new Runnable() {
                        public void run() {
                            setupMapLoadedListener();
                            dataLoaded = true;
                        }
                    });
                } else if (viewMode == 2) {
                    // CLUSTER


                    mainHandler.post(new Runnable() {
                        public void run() {
                            initClusterRenderer();
                            updateClusters();

                            addPolygons();

                            initLocationTracker();

                            EventBus.getDefault().post(new MapLoadedEvent());
                            dataLoaded = true;
                        }
                    });
                } else if (viewMode == 3) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            setHeatmapEnabled(heatmapEnabled);
                        }
                    });
                }
            }
        });
    }

    /**
     * Ends the loading state and announces that the map has loaded once rendering is done.
     */
    private void setupMapLoadedListener() {
        // fires once the map has finished rendering
        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            public void onMapLoaded() {
                if (clusterManager != null) {
                    clusterManager.loading = false;
                }
                EventBus.getDefault().post(new MapLoadedEvent());
            }
        });
    }

    /**
     * Each camera change first records the zoom, visible bounds and target, because
     * refreshClustersIfMoved and isClusterUpdateNeeded compare against exactly these fields.
     */
    private void setupCameraListener() {
        this.cameraChangeDispatcher.addListener(new GoogleMap.OnCameraChangeListener() {

            public void onCameraChange(CameraPosition cameraPosition) {

                currentZoom = cameraPosition.zoom;

                visibleBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                lastCameraTarget = cameraPosition.target;
                refreshClustersIfMoved();


                // update carrier coverage
                if (isClusterUpdateNeeded()) {
                    fetchCarrierCoverage(currentZoom);
                }
                EventBus.getDefault().post(new ZoomChangedEvent(cameraPosition.zoom));
            }
        });
    }

    /**
     * On the first call, when no clusters have been loaded and no unlocked zoom is recorded, it
     * fills any missing camera fields from the map and loads once all three are known. Later it
     * reloads when the camera target leaves the bounds seen at the last load, or when the zoom
     * bucket changes while unlocked. Example: loaded at 13.2 and now at 15.8; different buckets
     * start a reload, while in the same bucket only panning out of the bounds does.
     */
    private void refreshClustersIfMoved() {
        if (clusterBounds == null && loadedZoom == -1.0f) {
            if (lastCameraTarget == null || currentZoom == -1.0f || visibleBounds == null) {
                if (googleMap != null) {
                    lastCameraTarget = googleMap.getCameraPosition().target;
                    visibleBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                    currentZoom = googleMap.getCameraPosition().zoom;
                }
            }
            // first time
            if (lastCameraTarget != null && currentZoom != -1.0f && visibleBounds != null) {
                updateClusters();
            }
        } else if (clusterBounds.contains(lastCameraTarget) == false ||
                (this.zoomHelper.zoomBucket(loadedZoom) != this.zoomHelper.zoomBucket(currentZoom)
                        && this.zoomOverride == -1.0f)
        ) {
            updateClusters();
        }
    }

    /**
     * Decides whether the carrier list behind the heatmap tiles must be fetched again. The answer
     * is never while the heatmap is off or the map is missing, always before the first request,
     * and otherwise only when the camera target is outside the last request's bounds or the zoom
     * bucket has changed. As a side effect it fills lastCameraTarget and currentZoom from the map
     * when they are unset.
     */
    private boolean isClusterUpdateNeeded() {
        if (this.heatmapEnabled == false) {
            return false;
        }
        if (this.googleMap == null) {
            return false;
        }

        boolean isUpdateNeeded;
        if (lastCarrierBounds == null && lastRequestedZoom == -1.0f) {
            isUpdateNeeded = true;
        } else {
            if (this.lastCameraTarget == null) {
                this.lastCameraTarget = this.googleMap.getCameraPosition().target;
            }
            if (this.currentZoom == -1.0f) {
                this.currentZoom = this.googleMap.getCameraPosition().zoom;
            }
            isUpdateNeeded = (
                    // exiting last bounds
                    lastCarrierBounds.contains(lastCameraTarget) == false ||
                            // not in the same zoom zone anymore
                            zoomHelper.zoomBucket(lastRequestedZoom) != zoomHelper.zoomBucket(currentZoom)
            );
        }
        return isUpdateNeeded;
    }


    /**
     * Loads cluster points for the current camera. It returns until a camera target is known and
     * while a load is running; otherwise it shows the loading view, queries on the worker, and
     * hands the items to the manager on the main thread. clusterManager must exist, so it may only
     * be called after initClusterRenderer.
     */
    public void updateClusters() {
        Log.d(TAG, "setClusterData - ");
        if (this.lastCameraTarget == null) {
            return;
        }
        if (clusterManager.loading) {
            return;
        }

        // only one fetch at a time
        clusterManager.loading = true;

        // Called from both threads; the view is changed directly on the main thread and posted
        // there from any other thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            mainHandler.post(new Runnable() {
                public void run() {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        Log.d(TAG, "start background - ");

        workerHandler.post(new Runnable() {
            public void run() {
                Log.d(TAG, "get data - ");

                // query twice the visible area
                LatLngBounds doubleVisibleBounds = zoomHelper.scaleBounds(visibleBounds, 2);

                LatLng sw = doubleVisibleBounds.southwest;
                LatLng ne = doubleVisibleBounds.northeast;
                // The reload test uses the plain visible bounds while the query covers twice that
                // area, so points around the edges are already loaded when the next reload starts.
                // loadedZoom is recorded only while unlocked, so a locked zoom leaves the
                // reference zoom unchanged.
                clusterBounds = visibleBounds;
                float requestedZoom = 0;
                if (zoomOverride == -1.0f) {
                    requestedZoom = currentZoom;
                    loadedZoom = currentZoom;
                } else {
                    requestedZoom = zoomOverride;
                }
                // Returns the points inside the doubled box at the requested zoom's bucket; each
                // one is wrapped and kept only if it has samples for the current network type.
                List<SignalClusterItem> dataPoints = filterByCurrentNetwork(dataStore.
                        queryDataPoints(sw.latitude, sw.longitude, ne.latitude, ne.longitude,
                                (int) zoomHelper.zoomBucket(requestedZoom)));
                // add recent signals
                dataPoints.addAll(filterByCurrentNetwork(new ArrayList<>(signalDataStore.recentSignals)));
                //  set the data
                clusterPoints = filterByNetworkType(currentNetworkType, dataPoints);

                float fRequestedZoom = requestedZoom;

                mainHandler.post(new Runnable() {
                    public void run() {
                        // Replaces the items instead of adding to them, so each reload shows only
                        // this query's points.
                        clusterManager.clearItems();
                        clusterManager.addItems(clusterPoints);
                        clusterManager.cluster(fRequestedZoom);
                    }
                });
            }
        });
    }

    public void setClusterSelection(ClusterSelection selection) {
        if (this.clusterManager != null) {
            this.clusterManager.setSelection(selection);
        }
    }

    /**
     * Wraps each point in a SignalClusterItem and keeps it when its count for currentNetworkType
     * is positive; Integer.MAX_VALUE sums the counts of 0, 3, 4, 5 and 6. Example: with type 5, a
     * point whose count(5) is 0 is dropped even if count(4) is 12. Any other type value keeps
     * nothing, and a null list gives an empty one.
     */
    private List<SignalClusterItem> filterByCurrentNetwork(List<? extends DataPoint> dataPoints) {
        List<SignalClusterItem> ret = new ArrayList<>();
        if (dataPoints != null) {
            for (DataPoint dp : dataPoints) {
                SignalClusterItem clusterItem = new SignalClusterItem(dp);
                if (currentNetworkType == 0 && clusterItem.dataPoint.getCount(0) > 0) {
                    ret.add(clusterItem);
                } else if (currentNetworkType == 3 && clusterItem.dataPoint.getCount(3) > 0) {
                    ret.add(clusterItem);
                } else if (currentNetworkType == 4 && clusterItem.dataPoint.getCount(4) > 0) {
                    ret.add(clusterItem);
                } else if (currentNetworkType == 5 && clusterItem.dataPoint.getCount(5) > 0) {
                    ret.add(clusterItem);
                } else if (currentNetworkType == 6 && clusterItem.dataPoint.getCount(6) > 0) {
                    ret.add(clusterItem);
                } else if (currentNetworkType == Integer.MAX_VALUE && clusterItem.dataPoint.getCount(0, 3, 4, 5, 6) > 0) {
                    ret.add(clusterItem);
                }
            }
        }
        return ret;
    }

    /**
     * One weighted point per data point, with the weight summed over all five types by getWeight.
     */
    private List<WeightedLatLng> toHeatmapPoints(List<DataPoint> dataPoints) {
        List<WeightedLatLng> heatmapPoints = new ArrayList<>();

        if (dataPoints != null) {
            for (DataPoint p : dataPoints) {
                heatmapPoints.add(
                        new WeightedLatLng(
                                new LatLng(p.getLatitude(), p.getLongitude()),
                                p.getWeight(0, 3, 4, 5, 6)
                        )
                );
            }
        }
        return heatmapPoints;
    }

    private TileOverlayOptions heatmapOptions;
    private LatLngBounds clusterBounds;
    private HeatmapTileProvider heatmapTileProvider;

    /**
     * Runs on the worker. It reads every stored point worldwide at bucket 23 and returns without
     * an overlay when there are none; otherwise it reuses one tile provider by replacing its data
     * and adds the overlay on the main thread. Each call adds a further overlay built from the
     * same options.
     */
    private void loadHeatmapOverlay() {
        List<DataPoint> dataPoints = dataStore
                // widest coordinates possible
                .queryDataPoints(-90.0, -180.0, 90.0, 180.0,
                        23
                );

        if (dataPoints.size() <= 0) {
            return;
        }

        List<WeightedLatLng> heatmapPoints = toHeatmapPoints(dataPoints);

        // Create a heat map tile provider, passing it the latitude-longitude values of the map.
        if (this.heatmapTileProvider == null) {
            this.heatmapTileProvider = new HeatmapTileProvider.Builder()
                    .weightedData(heatmapPoints)
                    .build();
        } else {
            this.heatmapTileProvider.setWeightedData(heatmapPoints);
        }

        if (this.heatmapOptions == null) {
            this.heatmapOptions = new TileOverlayOptions();
        }
        this.heatmapOptions.tileProvider(this.heatmapTileProvider);


        mainHandler.post(new Runnable() {
            public void run() {

                googleMap.addTileOverlay(heatmapOptions);
            }
        });
    }

    /**
     * Once a primary-cell subscription exists, it returns without asking the SDK again.
     */
    private void observeRfNetworkData() {
        if (primaryCellLiveData != null) {
            return;
        }

        M2SDK.INSTANCE.getRFNetworkData(availability -> MapViewUtility.this.onRfDataAvailable(availability));
    }

    /**
     * Fetches availability again for each reported cell, because applySelectedMnsi needs it to
     * look up the data SIM slot.
     */
    public void observeSelectedMnsi(MNSI mnsi) {
        M2SDK.INSTANCE.getRFNetworkData(availability -> MapViewUtility.this.applySelectedMnsi(mnsi, availability));
    }


    /**
     * Sets the selected network type and refreshes clusters
     */
    public void setNetworkType(int networkType) {
        // The same type returns without reloading anything. A new type reloads clusters and, if
        // the heatmap is on, removes and re-adds its overlay so tiles are requested with the new
        // type; since the field is static, all instances see the change.
        if (networkType != this.currentNetworkType) {
            this.currentNetworkType = networkType;
        } else {
            return;
        }

        this.updateClusters();

        // refresh heatmap overlay
        if (this.heatmapEnabled) {
            setHeatmapEnabled(this.heatmapEnabled);
        }
    }

    /**
     * Keeps the camera between zoom 12 and 16, the levels for which tiles get URLs: zoom 10 jumps
     * to 12 and 17 jumps to 16, around the current target. It reads currentZoom, so a value of -1
     * counts as below 12.
     */
    public void clampCameraZoom() {
        if (googleMap == null) {
            return;
        }
        if (currentZoom < 12) {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, 12f);
            googleMap.moveCamera(center);
        } else if (currentZoom > 16) {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, 16f);
            googleMap.moveCamera(center);
        }
    }

    // live points callback
    @Override
    public void onLivePointsUpdated(List<DataPoint> clusters) {
        // Live points are used only in cluster mode; in other modes they are dropped.
        if (this.viewMode == 2) {
            this.updateLivePoints(clusters);
        }
    }

    /**
     * These getters treat -1 as "not loaded" and read the preference on first use.
     */
    public int getClusterMarkerSize() {
        if (this.clusterMarkerSize == -1) {
            loadClusterMarkerSize();
        }
        return this.clusterMarkerSize;
    }

    public int getClusterRange() {
        if (this.clusterRange == -1) {
            loadClusterRange();
        }
        return this.clusterRange;
    }

    public int getClusterType() {
        if (this.clusterType == -1) {
            loadClusterType();
        }
        return this.clusterType;
    }

    /////////////////////////// HEATMAP

    TileProvider tileProvider = new UrlTileProvider(256, 256) {
        // Synchronized so concurrent tile requests do not interleave writes to selectedCarrier, and
        // so none reads carrierCodes while a coverage response replaces it and resets the index.
        // carrierCodes must be set and selectedCarrierIndex in range before the overlay is added.
        @Override
        public synchronized URL getTileUrl(int x, int y, int z) {
            // Sent for every tile request, including requests outside the served zoom range.
            EventBus.getDefault().post(new HeatmapEvent(1));
            URL url = null;
            // tiles are only served for zoom levels 12 to 16
            boolean isValidUrl = (z >= 12 && z <= 16);
            if (isValidUrl) {
                // Index 0 holds every listed abbreviation joined by commas, so it requests all
                // carriers in one URL, while a higher index requests a single carrier.
                selectedCarrier = carrierCodes[selectedCarrierIndex];
                final String requestUrl = String
                        .format(Locale.US,
                                "%s/geostats/tile/%s/%d/%d/%d?carriers=%s&kpi=strength&range=1,3,4&apikey=%s",
                                coverageHost,
                                getNetworkTypeParam(),
                                z,
                                x,
                                y,
                                selectedCarrier,
                                apiKey
                        );

                try {
                    url = new URL(requestUrl);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
                return url;
            }

            // A null URL tells the overlay that no tile exists for this position.
            return null;
        }
    };

    /**
     * Bounds of the last carrier-coverage request; isClusterUpdateNeeded tests the camera target
     * against them.
     */
    private LatLngBounds lastCarrierBounds;
    /**
     * Camera target from the latest change, tested against both the cluster bounds and the carrier
     * bounds.
     */
    private LatLng lastCameraTarget;

    /**
     * carrierNames and carrierCodes are parallel arrays built by parseCarriers, with the
     * all-carriers entry at index 0; they are replaced under the tile provider's lock.
     */
    public String[] carrierNames = null;
    public String[] carrierCodes = null;
    /**
     * -1 before any carrier list exists; fetchCarrierCoverage sets it to 0 when the previously
     * selected code is not in the new list.
     */
    public int selectedCarrierIndex = -1;
    public String selectedCarrier = "";

    /**
     * Requests the carriers with coverage in the visible box at the given zoom, where -1 means the
     * camera zoom, and rebuilds the carrier arrays. Bounds and zoom are recorded before the
     * request, so isClusterUpdateNeeded treats this area as covered even if the request fails.
     * googleMap must be set.
     */
    public void fetchCarrierCoverage(float requestedZoom) {
        if (this.visibleBounds == null) {
            this.visibleBounds = this.googleMap.getProjection().getVisibleRegion().latLngBounds;
        }
        if (requestedZoom == -1.0f) {
            requestedZoom = this.googleMap.getCameraPosition().zoom;
        }

        lastCarrierBounds = this.visibleBounds;
        this.lastRequestedZoom = requestedZoom;
        // The box is sent as two corners: topLeft is the north latitude with the west longitude,
        // bottomRight the south latitude with the east longitude. Example: southwest (1, 2) and
        // northeast (3, 4) give topLeft "3.0,2.0" and bottomRight "1.0,4.0". The zoom is truncated
        // to an int.
        final String requestUrl =
                String.format(
                        Locale.US,
                        "%s/geostats/carriers/%s/%d/?kpi=strength&topLeft=%s&bottomRight=%s&&apiKey=%s",
                        coverageHost,
                        getNetworkTypeParam(),
                        (int) requestedZoom,
                        visibleBounds.northeast.latitude + "," + visibleBounds.southwest.longitude,
                        visibleBounds.southwest.latitude + "," + visibleBounds.northeast.longitude,
                        apiKey
                );

        workerHandler.post(new Runnable() {
            public void run() {
                URL url = null;
                try {
                    url = new URL(requestUrl);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }

                try {
                    String result = HttpHelper.get(url, false);
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray carriers = jsonObj.getJSONArray("carriers");
                    // Tile URLs wait while the carrier list is replaced and the selection is matched to it
                    synchronized (tileProvider) {
                        // Without a context parseCarriers returns and leaves the arrays as they
                        // were.
                        parseCarriers(carriers);

                        // Keeps a specific carrier selected across reloads by matching its code:
                        // if the old code is in the new list, its new index is taken; otherwise
                        // the selection falls back to 0, meaning all carriers. An index of 0 skips
                        // matching and keeps forceSelection true. Example: starting from -1 with
                        // an empty code, nothing matches, the index becomes 0 and a refresh is
                        // posted.
                        boolean forceSelection = true;
                        if (selectedCarrierIndex != 0) {
                            for (int i = 0; i < carrierCodes.length; i++) {
                                if (selectedCarrier.equals(carrierCodes[i])) {
                                    selectedCarrierIndex = i;
                                    selectedCarrier = carrierCodes[i];
                                    forceSelection = false;
                                    break;
                                }
                            }
                            if (forceSelection) {
                                selectedCarrierIndex = 0;
                            }
                        }
                        // refresh when no overlay is shown or the selection was reset
                        if (heatmapOverlay == null || forceSelection) {
                            // update selector with defaults or updated index
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    EventBus.getDefault().post(new CarrierSelectedEvent(selectedCarrierIndex));
                                    // refresh heatmap overlay
                                    setHeatmapEnabled(heatmapEnabled);
                                }
                            });
                        }
                    }
                } catch (IOException | JSONException e) {
                    // On failure the arrays keep their old contents, listeners receive
                    // CarrierLoadFailedEvent, and no overlay refresh is posted.
                    e.printStackTrace();
                    EventBus.getDefault().post(new CarrierLoadFailedEvent());
                    return;
                }
            }
        });
    }

    /**
     * The coverage overlay now on the map, or null when there is none.
     */
    private TileOverlay heatmapOverlay = null;

    /**
     * Always removes the current overlay first, so calling with true adds a fresh overlay and its
     * tiles are requested again. When enabled, it either fetches the carrier list, which calls
     * back here once the list is parsed, or clamps the zoom and adds the overlay. Disabling only
     * removes the overlay.
     */
    public void setHeatmapEnabled(boolean enabled) {
        if (heatmapOverlay != null) {
            heatmapOverlay.remove();
            heatmapOverlay = null;
        }
        this.heatmapEnabled = enabled;
        if (enabled) {
            EventBus.getDefault().post(new HeatmapEvent(0));
            if (isClusterUpdateNeeded()) {
                fetchCarrierCoverage(this.currentZoom);
            } else {
                this.clampCameraZoom();
                heatmapOverlay = googleMap.addTileOverlay(
                        new TileOverlayOptions()
                                .tileProvider(tileProvider)
                );
            }
        }
    }

    /**
     * Needs a tracker, which only cluster mode creates, and a context. With snap set, it centers
     * at zoom 14 on the best cached fix if one exists.
     */
    public void setLocationTracking(boolean enabled, boolean snap) {
        if (this.locationTracker == null) {
            return;
        }
        if (context == null) {
            return;
        }
        if (enabled) {
            this.locationTracker.enable();
            if (snap) {
                // pan to current location
                Location lastLocation = getBestLastLocation(context);
                if (lastLocation != null) {
                    LatLng location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    mainHandler.post(new Runnable() {
                        public void run() {
                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(location, 14f);
                            googleMap.animateCamera(center);
                        }
                    });
                }
            }
        } else {
            this.locationTracker.disable();
        }
    }

    /**
     * Returns l1 when it beats l2 by isBetterLocation, otherwise l2; when l2 is null, l1 is
     * returned even if it is null too.
     */
    private Location pickBetterLocation(Location l1, Location l2) {
        if (isBetterLocation(l1, l2)) {
            return l1;
        }
        return l2;
    }

    /**
     * Read by the fused listener on each fix; when true, the camera follows the device.
     */
    public boolean followLocation = false;

    /**
     * Shared by the fused callback and the platform listener: stores the fix and forwards it to
     * the tracker when one exists.
     */
    public void updateLocation(Location location) {
        this.lastLocation = location;
        if (this.locationTracker != null) {
            this.locationTracker.setLocation(this.lastLocation);
        }
    }

    /**
     * Selecting the current index does nothing. A new index notifies listeners and rebuilds the
     * coverage overlay, which turns the heatmap on even if it was off.
     */
    public void selectCarrierIndex(int index) {
        if (this.selectedCarrierIndex != index) {
            this.selectedCarrierIndex = index;
            // notify listeners of carrier change
            EventBus.getDefault().post(new CarrierSelectedEvent(this.selectedCarrierIndex));
            // refresh carrier selection
            setHeatmapEnabled(true);
        }
    }

    /**
     * Reads only the first element; an empty array throws a JSONException, which fetchCarrierInfo
     * catches.
     */
    public void applyCarrierInfo(JSONArray result) throws JSONException {
        JSONObject carrierJson = result.getJSONObject(0);
        this.carrierId = carrierJson.getInt("id");
        this.carrierAbbreviation = carrierJson.getString("abbreviation");
    }

    /**
     * Builds the selector arrays from at most five carriers, sorted by name, with index 0 reserved
     * for all carriers. Example: seven results keep the first five in server order, sort them by
     * carrierName, put names and abbreviations at 1 to 5, and place at 0 the Strings.allCarriers
     * label with the five abbreviations joined by commas. An empty array gives arrays of length
     * one whose code at index 0 is empty.
     */
    public void parseCarriers(JSONArray result) throws JSONException {
        if (context == null) {
            return;
        }
        int carrierLimit = 5;
        if (result.length() < 5) {
            carrierLimit = result.length();
        }

        this.carrierNames = new String[carrierLimit + 1];
        this.carrierCodes = new String[carrierLimit + 1];
        StringBuilder sb = new StringBuilder();
        List<JSONObject> carrierObjects = new ArrayList<>();
        for (int i = 0; i < carrierLimit; i++) {
            JSONObject jsonObj = result.getJSONObject(i);
            carrierObjects.add(jsonObj);
        }
        // A missing carrierName makes the comparator report the pair as equal after printing the
        // error; the later getString for that object still throws.
        Collections.sort(carrierObjects, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                try {
                    return o1.getString("carrierName").compareTo(o2.getString("carrierName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
        for (int i = 0; i < carrierLimit; i++) {
            JSONObject jsonObj = carrierObjects.get(i);
            String carrier = jsonObj.getString("carrierAbbreviation");
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(carrier);
            this.carrierNames[i + 1] = jsonObj.getString("carrierName");
            this.carrierCodes[i + 1] = carrier;
        }

        this.carrierNames[0] = context.getString(Strings.allCarriers);
        this.carrierCodes[0] = sb.toString();
    }

    /**
     * Second filter over wrapped items, and it may change their records in place. For all types it
     * removes items with no samples in 0, 3, 4, 5 or 6 from the given list itself, zeroes slots 1
     * and 2 of the rest, and returns that same list. For a single type it returns a new list.
     */
    @NonNull
    private List<SignalClusterItem> filterByNetworkType(int networkType, List<SignalClusterItem> clusterItems) {
        List<SignalClusterItem> valid = new ArrayList<>();

        if (networkType == Integer.MAX_VALUE) {

            Iterator<SignalClusterItem> clusterItemIterator = clusterItems.iterator();
            while (clusterItemIterator.hasNext()) {
                SignalClusterItem clusterItem = clusterItemIterator.next();
                if (clusterItem.dataPoint.getCount(0, 3, 4, 5, 6) <= 0) {
                    clusterItemIterator.remove();
                } else if (clusterItem.dataPoint.getCount(1, 2) > 0) {
                    // normalize
                    ((AggregateRecord) clusterItem.dataPoint).weights.set(1, 0f);
                    ((AggregateRecord) clusterItem.dataPoint).weights.set(2, 0f);
                    ((AggregateRecord) clusterItem.dataPoint).counts.set(1, 0);
                    ((AggregateRecord) clusterItem.dataPoint).counts.set(2, 0);

                }
            }
            return clusterItems;
        } else {
            for (SignalClusterItem clusterItem : clusterItems) {
                DataPoint point = clusterItem.dataPoint;
                // A single record is kept only when its own network type matches and it has
                // samples.
                if (point instanceof SignalRecord) {
                    SignalRecord signalRecord = (SignalRecord) point;
                    if (signalRecord.getNetworkType() == networkType && signalRecord.getCount(0, 3, 4, 5, 6) > 0) {
                        valid.add(clusterItem);
                    }
                } else {
                    // normalize
                    AggregateRecord record = (AggregateRecord) clusterItem.dataPoint;
                    int count = record.counts.get(networkType);
                    if (count > 0) {
                        for (int type = 0; type < DataPoint.networkTypes.length; type++) {
                            if (type != networkType) {
                                record.weights.set(type, 0f);
                            }
                        }
                        for (int type = 0; type < DataPoint.networkTypes.length; type++) {
                            if (type != networkType) {
                                record.counts.set(type, 0);
                            }
                        }
                        record.recalculate();
                        valid.add(clusterItem);

                    }
                }
            }
            return valid;
        }
    }

    /**
     * Runs once the MapView is ready and does nothing after destruction. It disables rotation,
     * tilt, the toolbar and the my-location button, installs the location source and click
     * listener if they are already set, and enables the location layer only when both permissions
     * are granted. It then places the camera and builds the content for viewMode.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        if (context == null) {
            return;
        }
        this.googleMap = googleMap;

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        if (this.locationSource != null) {
            this.googleMap.setLocationSource(this.locationSource);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            googleMap.setMyLocationEnabled(true);
        }
        if (this.mapClickListener != null) {
            this.googleMap.setOnMapClickListener(this.mapClickListener);
        }

        moveToInitialCamera();

        this.refreshMap();
    }

    /**
     * Called on each resume. It enables the location layer and places the initial camera only when
     * some location permission is granted, no camera has been saved and the map is ready.
     */
    public void enableMyLocationIfPermitted() {
        if (context != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                String savedCamera = sharedPreferences.getString("camera", null);
                if (savedCamera == null) {

                    // if permission granted, we have a location provider
                    if (googleMap != null) {
                        googleMap.setMyLocationEnabled(true);
                        moveToInitialCamera();
                    }
                }
            }
        }
    }

    /**
     * Platform LocationListener callbacks; only location changes are acted on.
     */
    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }


    // Lifecycle methods
    LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onStart() {
        }

        // On resume it enables the location layer, connects the client and starts the fused
        // request through the newer client.
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        void resume() {
            if (getGoogleMap() != null && getGoogleMap().isMyLocationEnabled() == false) {
                enableMyLocation();
            }

            connectApiClient();
            enableMyLocationIfPermitted();
            requestFusedLocationUpdates();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause() {
            // Stops the fused callback, disconnects the client and saves the camera, so the next
            // start restores this view.
            fusedClient.removeLocationUpdates(locationCallback);
            disconnectApiClient();
            saveCameraPosition();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStop() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        void onCreate() {
            // Live points start arriving from here on; the location services are built and
            // connected once per create.
            signalDataStore.addListener(MapViewUtility.this);

            initLocationServices(context);
            connectApiClient();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy() {
            // Unregisters from every source, stops the worker, drops the filter and removes this
            // observer, then nulls context so that later calls which check it do nothing.
            stopObservingCells();
            signalDataStore.removeListener(MapViewUtility.this);
            dataSource.removeListener(MapViewUtility.this);
            releaseWorker();
            clearFilter();
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
            context = null;
        }
    };

    /**
     * Asks for high-accuracy fixes at most every 10 s and only after 5 m of movement, waiting for
     * an accurate first fix; results go to locationCallback. With a null Looper the client
     * delivers on the calling thread's looper, which is the main thread when called from onResume.
     * It returns at once after destruction.
     */
    private void requestFusedLocationUpdates() {
        if (context == null) {
            return;
        }
        LocationRequest locationRequest = new LocationRequest.Builder(10000L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setWaitForAccurateLocation(true)
                .setMinUpdateDistanceMeters(5f)
                .setMinUpdateIntervalMillis(10000L)
                .build();

        FusedLocationProviderClient fusedClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Called from onDestroy. Resets primaryCellLiveData to null, which reopens the guard in
     * onRfDataAvailable and observeRfNetworkData.
     */
    private void stopObservingCells() {
        if (primaryCellLiveData != null) {
            primaryCellLiveData.removeObserver(mnsi -> {
                observeSelectedMnsi(mnsi);
            });
            primaryCellLiveData = null;
        }
    }
}
