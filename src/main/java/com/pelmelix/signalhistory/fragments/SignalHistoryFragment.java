/*
 * Shows the current-signal card above a list of at most HISTORY_LIMIT readings taken from
 * SessionTracker. The fragment is registered with the tracker as a live-points listener only
 * between onResume and onPause. Each update reloads the whole list from the tracker rather than
 * adding the points it was given.
 */
package com.pelmelix.signalhistory.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.pelmelix.signalhistory.maps.views.CurrentSignalView;
import com.pelmelix.signalhistory.maps.views.SignalListView;

import java.util.ArrayList;
import java.util.List;

import data.SessionTracker;
import items.SignalClusterItem;
import listeners.LivePointsListener;
import model.DataPoint;
import records.SignalRecord;
import signalresources.LayoutIds;
import signalresources.ViewIds;

/**
 * The signal readings the app recorded, newest first, under the card of the current signal. Arguments: theme_id.
 */
public class SignalHistoryFragment extends Fragment implements LivePointsListener {
    /** Readings shown at most. */
    static final int HISTORY_LIMIT = 500;

    private SignalListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContextThemeWrapper themed = FragmentThemes.themedContext(this);
        View root = inflater.cloneInContext(themed).inflate(LayoutIds.fragmentSignalHistory, container, false);

        FrameLayout cardContainer = root.findViewById(ViewIds.signalCardContainer);
        cardContainer.addView(new CurrentSignalView(themed).getView(this));

        listView = new SignalListView(themed);
        ((FrameLayout) root.findViewById(ViewIds.historyListContainer)).addView(listView.getView());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment registers before the first load, so a reading recorded in between still
        // triggers a reload.
        SessionTracker.getInstance(requireContext()).addListener(this);
        showReadings();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removal here matches the registration in onResume, so the tracker keeps no reference to
        // a paused fragment.
        SessionTracker.getInstance(requireContext()).removeListener(this);
    }

    private void showReadings() {
        // Each call fetches the readings afresh; the points passed to onLivePointsUpdated are not
        // used.
        List<SignalRecord> readings = SessionTracker.getInstance(requireContext()).getReadings(HISTORY_LIMIT);
        ArrayList<SignalClusterItem> items = new ArrayList<>();
        for (SignalRecord reading : readings) {
            // Each reading is wrapped as a SignalClusterItem, the item type that SignalListView
            // shows.
            items.add(new SignalClusterItem(reading));
        }
        listView.setItems(items);
    }

    /** A reading was recorded: the list is shown again with it. */
    @Override
    public void onLivePointsUpdated(List<DataPoint> points) {
        // Skips a call that arrives while the fragment is not resumed, for example after onPause
        // has begun.
        if (isResumed()) {
            showReadings();
        }
    }
}
