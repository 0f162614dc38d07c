// Stand-in for Google Play services' MapView: hands out its GoogleMap and turns taps and drags into clicks and moves.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean created;
    private float downX;
    private float downY;
    private boolean dragging;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        this.map = new GoogleMap(this);
        setBackgroundColor(0xFFE8E4DA);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (created) {
            post(this::deliverMap);
        }
    }

    private void deliverMap() {
        if (!created || pending.isEmpty()) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
        map.onReady();
        // the map's surface is laid out once it is ready
        requestLayout();
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (savedInstanceState != null && savedInstanceState.containsKey("MapView.camera")) {
            double[] camera = savedInstanceState.getDoubleArray("MapView.camera");
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
        post(this::deliverMap);
    }

    /**
     * This call and the next three do nothing here, whereas the real MapView relies on them to run
     * and pause its rendering.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        created = false;
        pending.clear();
        map.clear();
    }

    public void onLowMemory() {
        map.onLowMemory();
    }

    public void onSaveInstanceState(Bundle outState) {
        LatLng target = map.getCameraPosition().target;
        outState.putDoubleArray("MapView.camera", new double[]{target.latitude, target.longitude, map.getCameraPosition().zoom});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.cameraChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-finger drags and taps are handled here. Pinch and double-tap zooms and
        // flings, which the real map handles, do nothing.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (dragging || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.pan(dx, dy);
                    downX = event.getX();
                    downY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.tap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
