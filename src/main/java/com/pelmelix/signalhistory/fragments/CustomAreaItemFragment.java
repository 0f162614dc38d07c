/*
 * Lets the user trace an area over a map and store it as a named polygon, or replace or delete a
 * stored one. onCreateView looks up the polygon for the area_id argument, puts a MapView beneath
 * the drawing layer, and wires the clear, save and delete buttons. Touch events on the drawing
 * layer fill the shared pixel outline list. save turns that list into LatLng points through the
 * map's projection, but only when the list has at least three points and the map is ready. The
 * fragment forwards its own lifecycle calls to the MapView, because a MapView added by hand
 * receives none on its own.
 */
package com.pelmelix.signalhistory.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.pelmelix.signalhistory.maps.utils.MapViewUtility;
import com.pelmelix.signalhistory.maps.views.FreeDrawView;

import java.util.ArrayList;
import java.util.List;

import data.PolygonDataSource;
import records.PolygonRing;
import signalresources.LayoutIds;
import signalresources.StringIds;
import signalresources.ViewIds;

/**
 * One custom area: its outline is drawn with a finger over the map and kept under a name; a saved area can be
 * drawn again or deleted. Arguments: theme_id, area_id (-1 or none for a new area).
 */
public class CustomAreaItemFragment extends Fragment {
    /** Outline points closer together than this many pixels are skipped. */
    private static final float MIN_POINT_DISTANCE = 5f;

    MapViewUtility mapUtility;
    private MapView mapView;
    private FreeDrawView drawView;
    private EditText nameView;
    /**
     * Null stands for a new area: it hides the delete button and makes save add a polygon without
     * removing one first.
     */
    private PolygonRing area;
    /**
     * Pixel points of the latest stroke in the drawing layer's coordinates; ACTION_DOWN and the
     * clear button reset it.
     */
    private final List<Point> outline = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContextThemeWrapper themed = FragmentThemes.themedContext(this);
        View root = inflater.cloneInContext(themed).inflate(LayoutIds.fragmentCustomAreaItem, container, false);
        // Without arguments the id is -1, the value that CustomAreaListFragment passes for a new
        // area.
        long id = getArguments() != null ? getArguments().getLong("area_id", -1) : -1;
        area = PolygonDataSource.getInstance(requireContext()).getPolygon(id);

        mapUtility = new MapViewUtility(themed, this);
        mapView = mapUtility.createMapView(2);
        ((FrameLayout) root.findViewById(ViewIds.areaMapContainer)).addView(mapView, 0);
        // MapView needs onCreate before any of the later lifecycle calls that this fragment
        // forwards.
        mapView.onCreate(savedInstanceState);

        drawView = root.findViewById(ViewIds.drawView);
        // onDraw always returns true, so the drawing layer consumes every touch and the map
        // beneath it does not receive the gesture.
        drawView.setOnTouchListener((v, event) -> onDraw(event));
        nameView = root.findViewById(ViewIds.areaName);
        if (area != null) {
            nameView.setText(area.name);
        }
        // The stored points and the drawn path are cleared together; otherwise save would keep an
        // outline the user no longer sees.
        root.findViewById(ViewIds.clearDrawingButton).setOnClickListener(v -> {
            outline.clear();
            drawView.clear();
        });
        root.findViewById(ViewIds.saveAreaButton).setOnClickListener(v -> save());
        View deleteButton = root.findViewById(ViewIds.deleteAreaButton);
        deleteButton.setVisibility(area != null ? View.VISIBLE : View.GONE);
        // Delete uses area without a null check, which relies on the button being visible only
        // when area is set.
        deleteButton.setOnClickListener(v -> {
            PolygonDataSource.getInstance(requireContext()).removePolygon(area);
            requireActivity().finish();
        });
        return root;
    }

    /** A finger stroke on the drawing layer becomes the new outline. */
    private boolean onDraw(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Each ACTION_DOWN starts over, so a new stroke replaces the previous outline instead of
        // extending it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            outline.clear();
            outline.add(new Point((int) x, (int) y));
            drawView.moveTo(x, y);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Relies on the ACTION_DOWN of the same gesture having put the first point in the
            // list.
            Point last = outline.get(outline.size() - 1);
            // A point is kept when it moved at least 5 px on either axis from the last kept point.
            // For example, from (100,100) a move to (103,104) is dropped and a move to (106,101)
            // is kept. The drawn line still follows every event.
            if (Math.abs(x - last.x) >= MIN_POINT_DISTANCE || Math.abs(y - last.y) >= MIN_POINT_DISTANCE) {
                outline.add(new Point((int) x, (int) y));
            }
            drawView.lineTo(x, y);
        }
        return true;
    }

    /** Keeps the drawn outline (a saved area without a new one keeps its own) under the name given. */
    private void save() {
        // getGoogleMap can be null before the map is ready; then a fresh outline cannot be
        // projected and the stored points, if any, are kept.
        GoogleMap map = mapUtility.getGoogleMap();
        List<LatLng> points = new ArrayList<>();
        // Three points are the fewest that enclose an area, so a shorter stroke counts as no
        // drawing.
        if (outline.size() >= 3 && map != null) {
            for (Point p : outline) {
                // Each pixel point is converted with the projection as the map stands when save
                // runs.
                points.add(map.getProjection().fromScreenLocation(p));
            }
        } else if (area != null) {
            points = area.points;
        } else {
            Toast.makeText(requireContext(), StringIds.drawAreaFirst, Toast.LENGTH_LONG).show();
            return;
        }
        String name = nameView.getText().toString().trim();
        PolygonDataSource dataSource = PolygonDataSource.getInstance(requireContext());
        // An empty name becomes the default name, numbered one past the stored count; with 2 areas
        // stored it gets number 3.
        if (name.isEmpty()) {
            name = getString(StringIds.defaultAreaName, dataSource.getPolygons().size() + 1);
        }
        // Editing is done as remove then add, so a changed area is stored as a fresh entry.
        if (area != null) {
            dataSource.removePolygon(area);
        }
        dataSource.addPolygon(name, points);
        // Finishing returns to the screen that opened this one; the area list reloads in its
        // onResume.
        requireActivity().finish();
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
        // The map is paused and stopped before the fragment's own teardown, the reverse of the
        // start order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed with the view, matching its creation in onCreateView.
        mapView.onDestroy();
        super.onDestroyView();
    }
}
