/*
 * Holds array resource ids as constants, mostly in named pairs: display labels with values,
 * entries with values, and language names with codes.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's array resources, under the names the code uses. */
public final class ArrayRes {
    /**
     * Where a pair feeds one list, entry i of one array matches entry i of the other, so both
     * arrays must keep the same length and order.
     */
    public static final int UI_AlertTypesDisplay = R.array.UI_AlertTypesDisplay;
    public static final int UI_AlertTypesValues = R.array.UI_AlertTypesValues;
    public static final int language_codes = R.array.language_codes;
    public static final int language_names = R.array.language_names;
    public static final int level_threshold_entries = R.array.level_threshold_entries;
    public static final int level_threshold_values = R.array.level_threshold_values;
    public static final int onboarding_pages = R.array.onboarding_pages;
    public static final int optionNames = R.array.optionNames;
    public static final int temp_threshold_entries = R.array.temp_threshold_entries;
    public static final int temp_threshold_values = R.array.temp_threshold_values;

    private ArrayRes() {
    }
}
