/*
 * Holds widget-builder configs in memory, one per widget id, and mirrors them in private
 * preferences as a JSON array of objects with widgetId, type and items. The single instance loads
 * the stored array when it is built. addConfig only changes memory, and a later save() writes the
 * whole map back. A new instance is built whenever a different application context is passed, and
 * it starts from what was last saved.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import model.WidgetConfig;

/**
 * Keeps the widget-builder configs by widget id. addConfig changes the kept set, save() writes it
 * to the preferences, from where the next instance reads it back.
 */
public class BatteryNotifier {

    private static final String PREFS_NAME = "widget_configs";
    private static final String KEY_CONFIGS = "configs";

    private static BatteryNotifier instance;

    private final Context context;
    private final HashMap<Integer, WidgetConfig> configs = new HashMap<>();

    private BatteryNotifier(Context context) {
        this.context = context;
        load();
    }

    public static synchronized BatteryNotifier getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A changed application context replaces the instance, so any unsaved addConfig changes
        // held by the old one are not carried over.
        if (instance == null || instance.context != appContext) {
            instance = new BatteryNotifier(appContext);
        }
        return instance;
    }

    public HashMap<Integer, WidgetConfig> getConfigs() {
        // Returns the live map, not a copy, so changes made through it are written by the next
        // save().
        return configs;
    }

    public void addConfig(WidgetConfig config) {
        // A second config for the same widgetId replaces the first.
        configs.put(config.widgetId, config);
    }

    public void save() {
        JSONArray array = new JSONArray();
        try {
            for (WidgetConfig config : configs.values()) {
                JSONObject object = new JSONObject();
                object.put("widgetId", config.widgetId);
                object.put("type", config.type);
                // The items become a JSON array: widget 7 with type 1 and items 2 and 5 gives
                // {"widgetId":7,"type":1,"items":[2,5]}.
                object.put("items", new JSONArray(config.items));
                array.put(object);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply() writes in the background. The new array replaces the previous string as a whole,
        // so entries no longer in the map also leave storage.
        prefs().edit().putString(KEY_CONFIGS, array.toString()).apply();
    }

    private void load() {
        String stored = prefs().getString(KEY_CONFIGS, null);
        // Nothing has been saved yet, so the map starts empty.
        if (stored == null) return;
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                WidgetConfig config = new WidgetConfig();
                config.widgetId = object.getInt("widgetId");
                config.type = object.getInt("type");
                JSONArray items = object.getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    config.items.add(items.getInt(j));
                }
                configs.put(config.widgetId, config);
            }
        } catch (JSONException e) {
            // An unreadable store counts as empty: each widget gets its default items again.
            configs.clear();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
