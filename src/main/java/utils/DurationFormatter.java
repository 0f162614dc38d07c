package utils;

import android.content.Context;

import com.belvidor.android.widgets.battery.R;

/**
 * Writes a time span as hours and minutes, e.g. "3 h 5 min".
 */
public class DurationFormatter {

    public String format(Context context, int hours, int minutes) {
        return context.getString(R.string.duration_hours_minutes, hours, minutes);
    }
}
