/*
 * Builds, once and lazily, a list of SignalClusterItem rows under a title that counts the readings
 * they stand for. setItems replaces the rows and recounts. showItem scrolls to an item and marks
 * its row activated, falling back to a one-row list when the item is not listed. Each row is bound
 * by item kind: a SignalRecord shows operator, network type, dBm, level and time, and anything
 * else is read as an AggregateRecord with its total and weighted level.
 */
package com.pelmelix.signalhistory.maps.views;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.Date;

import formatters.SignalTextFormatter;
import items.SignalClusterItem;
import records.AggregateRecord;
import records.SignalRecord;
import signalresources.ArrayIds;
import signalresources.LayoutIds;
import signalresources.StringIds;
import signalresources.ViewIds;

/**
 * A list of signal items (readings, or grid cells of readings) under a header that counts them.
 */
public class SignalListView {
    private final ContextThemeWrapper context;
    private View rootView;
    private TextView titleView;
    private ListView listView;
    private ArrayAdapter<SignalClusterItem> adapter;
    /**
     * The row drawn as activated; setItems clears it whenever the items change.
     */
    private SignalClusterItem shownItem;

    public SignalListView(ContextThemeWrapper context) {
        this.context = context;
    }

    public View getView() {
        // Every public method calls getView first, so the views and the adapter exist before use.
        if (rootView == null) {
            rootView = View.inflate(context, LayoutIds.signalListView, null);
            titleView = rootView.findViewById(ViewIds.listTitle);
            listView = rootView.findViewById(ViewIds.signalList);
            // ArrayAdapter writes the item's toString into rowTitle, and bindRow then overwrites
            // both texts.
            adapter = new ArrayAdapter<SignalClusterItem>(context, LayoutIds.signalListRow, ViewIds.rowTitle) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    bindRow(row, getItem(position));
                    return row;
                }
            };
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    /** Shows the items (SignalClusterItems). */
    public void setItems(ArrayList<SignalClusterItem> items) {
        getView();
        shownItem = null;
        adapter.clear();
        adapter.addAll(items);
        int count = 0;
        for (SignalClusterItem item : items) {
            // The title shows the sum of getCount over codes 0 to 6 for every item, not the number
            // of rows.
            count += item.dataPoint.getCount(0, 1, 2, 3, 4, 5, 6);
        }
        titleView.setText(context.getString(StringIds.signalListTitle, count));
    }

    /** Points the list at the item: scrolled to and marked when listed, else shown alone. */
    public void showItem(SignalClusterItem item) {
        getView();
        // getPosition matches by equals; an item not in the adapter replaces the whole list with
        // itself alone.
        if (adapter.getPosition(item) < 0) {
            ArrayList<SignalClusterItem> single = new ArrayList<>();
            single.add(item);
            setItems(single);
        }
        // Set after setItems, which clears it.
        shownItem = item;
        // Redraws the rows so bindRow moves the activated mark.
        adapter.notifyDataSetChanged();
        // The item is listed by now, so its position is valid.
        listView.setSelection(adapter.getPosition(item));
    }

    private void bindRow(View row, SignalClusterItem item) {
        String[] types = context.getResources().getStringArray(ArrayIds.networkTypeNames);
        TextView title = row.findViewById(ViewIds.rowTitle);
        TextView detail = row.findViewById(ViewIds.rowDetail);
        if (item.dataPoint instanceof SignalRecord) {
            SignalRecord r = (SignalRecord) item.dataPoint;
            // types is indexed by the record's networkType code, and an empty or null operator
            // leaves only the type name.
            title.setText((r.operator == null || r.operator.isEmpty() ? "" : r.operator + " · ") + types[r.networkType]);
            // The dBm part is left out when the record has none; date and time use the device's
            // formats.
            detail.setText((r.dbm == null ? "" : r.dbm + context.getString(StringIds.dbmUnit) + " · ")
                    + SignalTextFormatter.getSignalLevelText(context, r.level) + " · "
                    + DateFormat.getDateFormat(context).format(new Date(r.time)) + " "
                    + DateFormat.getTimeFormat(context).format(new Date(r.time)));
        } else {
            AggregateRecord a = (AggregateRecord) item.dataPoint;
            // An aggregate row's title reuses the list title text with the aggregate's own total.
            title.setText(context.getString(StringIds.signalListTitle, a.total));
            // The weight times 5, rounded, is used as the level; a weight of 0.62 gives level 3.
            detail.setText(SignalTextFormatter.getSignalLevelText(context, Math.round(a.weight * 5)));
        }
        // The comparison is by identity, so only the exact object passed to showItem is marked.
        row.setActivated(item == shownItem);
    }
}
