/*
 * Exercises several signal screens in Robolectric: the signal history list, the map with clustered
 * readings, the heatmap mode, the server-backed coverage overlay and the custom area editor.
 * Readings are written straight into SignalDatabase or SessionTracker, and the map camera is
 * seeded through the default shared preferences. Asynchronous work is awaited with awaitMain,
 * which both sleeps in real time and advances the paused main looper. Map tests first wait for the
 * coverage toggle to become enabled, which marks the map as loaded, before touching the GoogleMap
 * held by the fragment's mapUtility.
 */
package com.pelmelix.signalhistory.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.activity.MapActivity;
import com.belvidor.android.widgets.battery.activity.SignalHistoryActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.pelmelix.signalhistory.activity.FragmentHolderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import coverage.CoverageServer;
import data.PolygonDataSource;
import data.SessionTracker;
import database.SignalDatabase;
import records.PolygonRing;
import records.SignalRecord;
import signalresources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SignalScreensTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front so the screens under test run as if the user
        // had allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Builds a reading stamped with the current time and a fixed level of 4. In the row titles
     * checked below, network type 4 is shown as 3G and type 5 as 4G.
     */
    static SignalRecord reading(double lat, double lng, int type, int dbm, String operator) {
        SignalRecord r = new SignalRecord();
        r.time = System.currentTimeMillis();
        r.latitude = lat;
        r.longitude = lng;
        r.networkType = type;
        r.dbm = dbm;
        r.level = 4;
        r.operator = operator;
        return r;
    }

    /**
     * Runs up to 300 rounds of a 10 ms real sleep plus 20 ms of looper time, so both background
     * threads and delayed main-thread posts can progress. The final assertion fails the test if
     * the condition never held.
     */
    static void awaitMain(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<MapActivity> openMap(String camera) throws InterruptedException {
        // The camera string has the form lat,lng,zoom. commit writes synchronously, so the
        // activity reads the value during setup.
        prefs.edit().putString("camera", camera).commit();
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        awaitMain(() -> ((CheckBox) controller.get().findViewById(ViewIds.coverageToggle)).isEnabled());
        return controller;
    }

    private static MapFragment mapFragment(ActivityController<MapActivity> controller) {
        // The map screen keeps its current fragment under the tag "fragment". The heatmap test
        // shows that switching modes puts a new instance under the same tag.
        return (MapFragment) controller.get().getSupportFragmentManager().findFragmentByTag("fragment");
    }

    /** Taps the map there and returns the title of the list the bottom sheet shows. */
    private static String tapForList(MapFragment fragment, LatLng at) {
        // The LatLng is projected to a screen point using the current camera. A down event
        // followed 10 ms later by an up event at that point counts as a tap on the map view inside
        // the container.
        Point p = fragment.mapUtility.getGoogleMap().getProjection().toScreenLocation(at);
        View mapView = ((ViewGroup) fragment.getView().findViewById(ViewIds.mapContainer)).getChildAt(0);
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = fragment.getView().findViewById(ViewIds.listTitle);
        // Returns an empty string when no list title is shown yet, so callers inside awaitMain
        // simply try again.
        return title == null ? "" : title.getText().toString();
    }

    @Test
    public void historyListsTheRecordedReadingsNewestFirst() {
        SignalDatabase.getInstance(app).insert(Collections.singletonList(reading(52.5, 13.4, 5, -95, "Alpha")));
        SessionTracker.getInstance(app).record(reading(52.5, 13.4, 4, -80, "Beta"));

        SignalHistoryActivity activity = Robolectric.buildActivity(SignalHistoryActivity.class).setup().get();

        // One reading comes from the database and one from the session tracker, and the list
        // merges both.
        assertEquals("2 readings", ((TextView) activity.findViewById(ViewIds.listTitle)).getText().toString());
        ListView list = activity.findViewById(ViewIds.signalList);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Beta · 3G", ((TextView) newest.findViewById(ViewIds.rowTitle)).getText().toString());
        View older = list.getAdapter().getView(1, null, list);
        // The older row is the database reading, and its detail line rates -95 dBm as Good.
        assertTrue(((TextView) older.findViewById(ViewIds.rowDetail)).getText().toString().startsWith("-95 dBm · Good"));
        // the current-signal card waits for a reading
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.noSignalView).getVisibility());
    }

    @Test
    public void mapStartsAtTheSavedCameraAndSavesItOnPause() throws Exception {
        ActivityController<MapActivity> controller = openMap("52.5,13.4,13.0");
        GoogleMap map = mapFragment(controller).mapUtility.getGoogleMap();
        // The camera is applied only after the map is ready, so the test waits for the saved
        // latitude before checking the rest.
        awaitMain(() -> map.getCameraPosition().target.latitude == 52.5);
        assertEquals(13.4, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(13f, map.getCameraPosition().zoom, 0f);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.1, 11.5), 14f));
        controller.pause();
        // Pausing writes the camera back in the same lat,lng,zoom form, with the zoom as a float,
        // which gives 14.0.
        assertEquals("48.1,11.5,14.0", prefs.getString("camera", null));
    }

    @Test
    public void tappedClusterListsItsReadingsOfTheChosenNetworkType() throws Exception {
        SignalDatabase.getInstance(app).insert(Arrays.asList(reading(52.5, 13.4, 5, -95, "Alpha"),
                reading(52.5001, 13.4001, 4, -80, "Beta")));
        // The two readings lie about 0.0001 degrees apart, so at zoom 15 they fall into one
        // cluster, which a tap at their midpoint hits.
        MapFragment fragment = mapFragment(openMap("52.5,13.4,15.0"));

        // The tap is repeated because clusters are rendered asynchronously, and a tap before they
        // appear shows no list.
        awaitMain(() -> tapForList(fragment, new LatLng(52.50005, 13.40005)).equals("2 readings"));

        // 4G only
        ((Spinner) fragment.getView().findViewById(ViewIds.networkTypeSpinner)).setSelection(3);
        // The title keeps the plural form for a count of one; after the filter only Alpha's type-5
        // reading remains.
        awaitMain(() -> tapForList(fragment, new LatLng(52.5, 13.4)).equals("1 readings"));
        ListView list = fragment.getView().findViewById(ViewIds.signalList);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alpha · 4G", ((TextView) row.findViewById(ViewIds.rowTitle)).getText().toString());
    }

    @Test
    public void heatmapModeReplacesTheClustersAndLoads() throws Exception {
        SignalDatabase.getInstance(app).insert(Collections.singletonList(reading(52.5, 13.4, 5, -95, "Alpha")));
        ActivityController<MapActivity> controller = openMap("52.5,13.4,13.0");
        MapFragment clusters = mapFragment(controller);

        ((CheckBox) clusters.getView().findViewById(ViewIds.heatmapToggle)).performClick();
        // Draining the looper lets the fragment swap posted by the toggle run.
        shadowOf(Looper.getMainLooper()).idle();

        MapFragment heatmap = mapFragment(controller);
        assertNotSame(clusters, heatmap);
        // the map-loaded callback of the heatmap mode enables the toggle
        awaitMain(() -> ((CheckBox) heatmap.getView().findViewById(ViewIds.coverageToggle)).isEnabled());
        assertEquals(View.GONE, heatmap.getView().findViewById(ViewIds.mapFilters).getVisibility());
    }

    @Test
    public void coverageOverlayLoadsCarriersAndTilesFromTheServer() throws Exception {
        // Carriers are keyed by MCC and MNC. The operator set below, 310260, joins Alpha's 310 and
        // 260, so the map picks ALP as the user's carrier.
        CoverageServer server = CoverageServer.start(0);
        try {
            server.addCarrier(1, 310, 260, "ALP", "Alpha");
            server.addCarrier(2, 310, 410, "BET", "Beta");
            server.addSample(52.5, 13.4, "BET", "3g", 2);
            server.addSample(52.51, 13.41, "ALP", "4g", 4);
            // The base URL the server reports is written to the coverage_host preference before
            // the map opens, so every coverage request goes to this server.
            prefs.edit().putString("coverage_host", server.getBaseUrl()).commit();
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
            MapFragment fragment = mapFragment(openMap("52.5,13.4,10.0"));
            awaitMain(() -> "ALP".equals(fragment.mapUtility.carrierAbbreviation));

            ((CheckBox) fragment.getView().findViewById(ViewIds.coverageToggle)).performClick();

            // Enabling coverage fetches tiles filtered to the user's carrier and moves the camera
            // from the opening zoom of 10 to 12, as checked next.
            awaitMain(() -> server.getRequests().stream().anyMatch(r -> r.startsWith("/geostats/tile/")
                    && r.contains("carriers=ALP&")));
            // tiles are served for zoom 12 to 16
            assertEquals(12f, fragment.mapUtility.getGoogleMap().getCameraPosition().zoom, 0f);
            Spinner carriers = fragment.getView().findViewById(ViewIds.carrierSpinner);
            // The carrier list starts with All carriers and then lists the server's carriers.
            // Index 1, Alpha, is selected because it is the operator's carrier.
            assertEquals("All carriers,Alpha,Beta", String.join(",", fragment.mapUtility.carrierNames));
            assertEquals(3, carriers.getAdapter().getCount());
            assertEquals(1, carriers.getSelectedItemPosition());
            // The carrier request was made at the opening zoom of 10 and carries the API key as a
            // query parameter.
            assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("/geostats/carriers/2g,3g,4g,5g,no_signal/10/")
                    && r.contains("apiKey=coverage-demo-key")));
            // no tile is loading when the test ends: events posted to the main thread meanwhile would be dropped
            ((CheckBox) fragment.getView().findViewById(ViewIds.coverageToggle)).performClick();
            // Twenty rounds of sleep and idle let any tile load still in flight finish before the
            // server stops.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The server is stopped even when an assertion fails, so no later test finds it still
            // running.
            server.stop();
        }
    }

    @Test
    public void coverageThatCannotLoadIsSwitchedOff() throws Exception {
        // Nothing answers at this address, so the coverage load fails.
        prefs.edit().putString("coverage_host", "http://127.0.0.1:1").commit();
        MapFragment fragment = mapFragment(openMap("52.5,13.4,13.0"));
        CheckBox coverage = fragment.getView().findViewById(ViewIds.coverageToggle);

        coverage.performClick();

        // A failed load unchecks the toggle and shows a toast.
        awaitMain(() -> !coverage.isChecked());
        assertEquals("The coverage map could not be loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customAreaIsDrawnKeptAndListed() throws Exception {
        prefs.edit().putString("camera", "52.5,13.4,14.0").commit();
        // The whichFragment extra picks the fragment, and the holder adds it under the same string
        // as its tag.
        FragmentHolderActivity editor = Robolectric.buildActivity(FragmentHolderActivity.class,
                new Intent(app, FragmentHolderActivity.class).putExtra("whichFragment", "Custom Area Item")).setup().get();
        CustomAreaItemFragment item = (CustomAreaItemFragment) editor.getSupportFragmentManager().findFragmentByTag("Custom Area Item");
        awaitMain(() -> item.mapUtility.getGoogleMap() != null);

        View draw = editor.findViewById(ViewIds.drawView);
        int[][] stroke = {{10, 10}, {200, 10}, {200, 200}, {10, 200}};
        for (int i = 0; i < stroke.length; i++) {
            // The first point is sent as a down event, the last as an up event and the rest as
            // moves, with event times 0 to 3.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            draw.dispatchTouchEvent(MotionEvent.obtain(0, i, action, stroke[i][0], stroke[i][1], 0));
        }
        ((EditText) editor.findViewById(ViewIds.areaName)).setText("Home");
        editor.findViewById(ViewIds.saveAreaButton).performClick();

        assertTrue(editor.isFinishing());
        PolygonRing kept = SignalDatabase.getInstance(app).getAreas().get(0);
        assertEquals("Home", kept.name);
        assertEquals(4, kept.points.size());
        // Stroke points are stored as map coordinates, obtained by projecting each screen point
        // through the current map projection; the third point, (200, 200), checks this.
        assertEquals(item.mapUtility.getGoogleMap().getProjection().fromScreenLocation(new Point(200, 200)), kept.points.get(2));
        assertEquals(1, PolygonDataSource.getInstance(app).getPolygons().size());

        FragmentHolderActivity list = Robolectric.buildActivity(FragmentHolderActivity.class,
                new Intent(app, FragmentHolderActivity.class).putExtra("whichFragment", "Custom Area List")).setup().get();
        assertEquals("Custom areas", ((TextView) list.findViewById(ViewIds.toolbarTitle)).getText().toString());
        // The list screen reads the stored area back and shows its name.
        assertEquals("Home", ((ListView) list.findViewById(ViewIds.areaList)).getAdapter().getItem(0));
    }
}
