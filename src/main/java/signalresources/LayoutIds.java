package signalresources;

import com.belvidor.android.widgets.battery.R;

/** The app's layout resources, under the names the code uses. */
public final class LayoutIds {
    public static final int activityFragmentHolder = R.layout.activity_fragment_holder;
    public static final int currentSignalView = R.layout.current_signal_view;
    public static final int fragmentCustomAreaItem = R.layout.fragment_custom_area_item;
    public static final int fragmentCustomAreaList = R.layout.fragment_custom_area_list;
    public static final int fragmentMap = R.layout.fragment_map;
    public static final int fragmentSignalHistory = R.layout.fragment_signal_history;
    public static final int signalListRow = R.layout.signal_list_row;
    public static final int signalListView = R.layout.signal_list_view;

    private LayoutIds() {
    }
}
