/*
 * Lists the stored custom areas and opens the item screen for one of them or for a new area.
 * onResume rebuilds the list, so areas saved or deleted on the item screen show up on return. The
 * shown list holds the PolygonRing objects in the same order as the adapter's names, so a tapped
 * position maps back to its id.
 */
package com.pelmelix.signalhistory.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelmelix.signalhistory.activity.FragmentHolderActivity;

import java.util.ArrayList;
import java.util.List;

import data.PolygonDataSource;
import records.PolygonRing;
import signalresources.LayoutIds;
import signalresources.ViewIds;

/**
 * The saved custom areas by name; a tap opens one, the add button draws a new one. Arguments: theme_id.
 */
public class CustomAreaListFragment extends Fragment {
    private ArrayAdapter<String> adapter;
    /**
     * Runs parallel to the adapter: position n here is the area whose name sits at position n
     * there.
     */
    private final List<PolygonRing> shown = new ArrayList<>();
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.cloneInContext(FragmentThemes.themedContext(this))
                .inflate(LayoutIds.fragmentCustomAreaList, container, false);
        ListView list = root.findViewById(ViewIds.areaList);
        adapter = new ArrayAdapter<>(root.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> openArea(shown.get(position).id));
        emptyView = root.findViewById(ViewIds.emptyAreasView);
        root.findViewById(ViewIds.addAreaButton).setOnClickListener(v -> openArea(-1));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are cleared and refilled together to keep their positions in step.
        shown.clear();
        shown.addAll(PolygonDataSource.getInstance(requireContext()).getPolygons());
        adapter.clear();
        for (PolygonRing ring : shown) {
            adapter.add(ring.name);
        }
        // The empty view shows only when no area is stored.
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The item screen for the area with this id, or for a new one (-1). */
    private void openArea(long id) {
        Intent intent = new Intent(requireContext(), FragmentHolderActivity.class);
        intent.putExtra("whichFragment", "Custom Area Item");
        // The theme index is passed on so the item screen draws with the same theme; 1 is the
        // fallback, as in FragmentThemes.
        intent.putExtra("theme_id", getArguments() != null ? getArguments().getInt("theme_id", 1) : 1);
        // -1 asks the item screen for a new area.
        intent.putExtra("area_id", id);
        startActivity(intent);
    }
}
