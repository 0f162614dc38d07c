/*
 * Holds one battery reading parsed from ACTION_BATTERY_CHANGED extras, plus a minutes-left value
 * that the monitor fills in after parsing. A fresh object keeps the defaults: 0 percent, unknown
 * status and health, unplugged, and empty technology. Besides the raw getters, it turns the status
 * into a display string and the temperature into formatted Celsius or Fahrenheit text.
 */
package model;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.text.DecimalFormat;

import resources.StringIds;

/**
 * One reading of the battery, as ACTION_BATTERY_CHANGED reports it: level in percent, voltage in
 * millivolts, temperature in tenths of a degree Celsius, and the estimated minutes left.
 */
public class BatteryInfo {
    private int percent = 0;
    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private int health = BatteryManager.BATTERY_HEALTH_UNKNOWN;
    private int plugged = 0;
    private int voltage = 0;
    private int temperature = 0;
    private String technology = "";
    private long timeRemaining = 0;

    /** Reads the extras of an ACTION_BATTERY_CHANGED intent; missing extras keep the defaults. */
    public static BatteryInfo fromIntent(Intent intent) {
        BatteryInfo info = new BatteryInfo();
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The level is scaled to percent and rounded. For example, level 150 of scale 200 gives
        // 75, and 1 of 3 gives round(33.33) = 33. A scale of 0 or below leaves the level as it is.
        info.percent = scale > 0 ? Math.round(level * 100f / scale) : level;
        info.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        info.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        info.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        info.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        info.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        String tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // A missing technology extra becomes an empty string, so getTechnology never returns null.
        info.technology = tech == null ? "" : tech;
        return info;
    }

    public int getPercent() {
        return percent;
    }

    public int getStatus() {
        return status;
    }

    public boolean isCharging() {
        // FULL counts as charging, so a full battery on the charger is treated as charging by the
        // time estimate, the drain window and the level rules.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public int getHealth() {
        return health;
    }

    public int getPlugged() {
        return plugged;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getTechnology() {
        return technology;
    }

    /** Minutes until empty while discharging, until full otherwise; 0 while unknown. */
    public long getTimeRemaining() {
        return timeRemaining;
    }

    public void setTimeRemaining(long minutes) {
        this.timeRemaining = minutes;
    }

    public String getStatusText(Context context) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING: return context.getString(StringIds.battery_status_charging);
            case BatteryManager.BATTERY_STATUS_DISCHARGING: return context.getString(StringIds.battery_status_discharging);
            case BatteryManager.BATTERY_STATUS_FULL: return context.getString(StringIds.battery_status_full);
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return context.getString(StringIds.battery_status_not_charging);
            // Any status code not listed, including unknown, gets the unknown text.
            default: return context.getString(StringIds.battery_status_unknown);
        }
    }

    /** The temperature with one decimal, "31.5°C" or, in Fahrenheit, "88.7°F". */
    public String getTemperatureText(Context context, boolean useFahrenheit) {
        return formatTemperature(temperature, useFahrenheit);
    }

    public static String formatTemperature(int tenthsCelsius, boolean useFahrenheit) {
        // Tenths become degrees first. For example, 315 gives 31.5, which in Fahrenheit is 31.5 *
        // 9 / 5 + 32 = 88.7.
        double celsius = tenthsCelsius / 10.0;
        // The pattern 0.# prints at most one decimal and drops a trailing zero, so 300 gives 30°C.
        // The decimal mark follows the default locale.
        DecimalFormat format = new DecimalFormat("0.#");
        return useFahrenheit ? format.format(celsius * 9 / 5 + 32) + "°F" : format.format(celsius) + "°C";
    }
}
