package signalresources;

import com.belvidor.android.widgets.battery.R;

/** The app's layout resources, under the names the code uses. */
public final class LayoutIds {
    public static final int activityFragmentHolder = R.layout.activity_fragment_holder;
    public static final int currentSignalView = R.layout.current_signal_view;

    private LayoutIds() {
    }
}
