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
    public static final int addAreaButton = R.id.addAreaButton;
    public static final int areaList = R.id.areaList;
    public static final int areaMapContainer = R.id.areaMapContainer;
    public static final int areaName = R.id.areaName;
    public static final int carrierSpinner = R.id.carrierSpinner;
    public static final int clearDrawingButton = R.id.clearDrawingButton;
    public static final int coverageHint = R.id.coverageHint;
    public static final int coverageProgress = R.id.coverageProgress;
    public static final int coverageToggle = R.id.coverageToggle;
    public static final int customAreasButton = R.id.customAreasButton;
    public static final int deleteAreaButton = R.id.deleteAreaButton;
    public static final int drawView = R.id.drawView;
    public static final int emptyAreasView = R.id.emptyAreasView;
    public static final int followToggle = R.id.followToggle;
    public static final int heatmapToggle = R.id.heatmapToggle;
    public static final int historyListContainer = R.id.historyListContainer;
    public static final int listTitle = R.id.listTitle;
    public static final int loadingView = R.id.loadingView;
    public static final int mapContainer = R.id.mapContainer;
    public static final int mapFilters = R.id.mapFilters;
    public static final int myLocationButton = R.id.myLocationButton;
    public static final int networkTypeSpinner = R.id.networkTypeSpinner;
    public static final int rowDetail = R.id.rowDetail;
    public static final int rowTitle = R.id.rowTitle;
    public static final int saveAreaButton = R.id.saveAreaButton;
    public static final int signalButton = R.id.signalButton;
    public static final int signalCardContainer = R.id.signalCardContainer;
    public static final int signalList = R.id.signalList;

    private ViewIds() {
    }
}
