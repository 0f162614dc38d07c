/*
 * Describes one built widget: its id, its size type and the item shown in each cell. cellCount
 * gives how many items a size type needs.
 */
package model;

import java.util.ArrayList;

/**
 * What one widget-builder widget shows: its size type and the items of its cells, in cell order.
 */
public class WidgetConfig {

    // Items a cell can show.
    public static final int ITEM_BATTERY = 0;
    public static final int ITEM_STATUS = 1;
    public static final int ITEM_APPS_RUNNING = 2;
    public static final int ITEM_PERMISSIONS = 3;
    /**
     * Equals the number of item kinds above it.
     */
    public static final int ITEM_COUNT = 4;

    // Size types; the 2x2 configure screen stores 4.
    public static final int TYPE_1X1 = 1;
    public static final int TYPE_1X2 = 2;
    public static final int TYPE_2X1 = 3;
    public static final int TYPE_2X2 = 4;

    public ArrayList<Integer> items = new ArrayList<>();
    public int type;
    public int widgetId;

    /** Number of cells a widget of the given type has. */
    public static int cellCount(int type) {
        switch (type) {
            case TYPE_1X1: return 1;
            case TYPE_1X2:
            case TYPE_2X1: return 2;
            // Any other value gets four cells; this covers 2x2 and unknown types such as 0.
            default: return 4;
        }
    }
}
