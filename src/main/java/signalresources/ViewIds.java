package signalresources;

import com.belvidor.android.widgets.battery.R;

/** The app's view id resources, under the names the code uses. */
public final class ViewIds {
    public static final int appStatusView = R.id.appStatusView;
    public static final int bottomSheet = R.id.bottomSheet;
    public static final int dataView = R.id.dataView;
    public static final int dbmView = R.id.dbmView;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int networkPlanLayout = R.id.networkPlanLayout;
    public static final int noSignalView = R.id.noSignalView;
    public static final int operatorView = R.id.operatorView;
    public static final int refreshButton = R.id.refreshButton;
    public static final int shareButton = R.id.shareButton;
    public static final int sheetContainer = R.id.sheetContainer;
    public static final int signalIcon = R.id.signalIcon;
    public static final int signalLayout = R.id.signalLayout;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarActionView = R.id.toolbarActionView;
    public static final int toolbarTitle = R.id.toolbarTitle;
    public static final int topLayout = R.id.topLayout;
    public static final int typeView = R.id.typeView;

    private ViewIds() {
    }
}
