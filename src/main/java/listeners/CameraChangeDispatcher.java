/*
 * Passes each camera change to the registered listeners in the order they were added; a listener
 * added twice is called twice.
 */
package listeners;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map's one camera-change listener, handing each change on to several listeners. Listeners may be cleared from
 * another thread while the main thread dispatches.
 */
public class CameraChangeDispatcher implements GoogleMap.OnCameraChangeListener {
    /**
     * Dispatch iterates a snapshot, so an add or clear from another thread never disturbs the
     * loop; a listener cleared mid-dispatch still gets the change in progress.
     */
    private final List<GoogleMap.OnCameraChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(GoogleMap.OnCameraChangeListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        for (GoogleMap.OnCameraChangeListener listener : listeners) {
            listener.onCameraChange(position);
        }
    }
}
