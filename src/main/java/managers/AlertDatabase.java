/*
 * Stores the user's battery alerts in a SQLite table behind a private SQLiteOpenHelper. addAlert
 * creates a row with default values, and the setters change single columns by id. The query
 * methods return cursors in the COLUMNS order, which callers read by index. Every returned cursor
 * belongs to the caller, who must close it.
 */
package managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The battery alerts the user set up: one row per alert. Column order of every cursor: 0 id,
 * 1 enabled (0/1), 2 type ("level_drop", "level_rise", "temp_rise"), 3 threshold (percent, or
 * tenths of a degree Celsius for temp_rise), 4 name, 5 renotify (0/1), 6 vibrate (0/1).
 */
public class AlertDatabase {
    static final String DATABASE_NAME = "alerts.db";
    static final String TABLE = "alerts";
    /**
     * This order defines the cursor indexes; toggleAlert reads index 1 as enabled, so reordering
     * breaks it.
     */
    static final String[] COLUMNS = {"_id", "enabled", "type", "threshold", "name", "renotify", "vibrate"};

    /** A new alert: a battery-low alert at 15 %. */
    static final String DEFAULT_TYPE = "level_drop";
    static final String DEFAULT_THRESHOLD = "15";

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The threshold is TEXT, so values are stored as strings; name, renotify and vibrate
            // take their schema defaults when an insert leaves them out.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, enabled INTEGER NOT NULL DEFAULT 1, "
                    + "type TEXT NOT NULL, threshold TEXT NOT NULL, name TEXT NOT NULL DEFAULT '', "
                    + "renotify INTEGER NOT NULL DEFAULT 0, vibrate INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper helper;

    public AlertDatabase(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    public boolean isEmpty() {
        // Counts the rows with a count query instead of loading them.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE) == 0;
    }

    /** Every alert, oldest first. */
    public Cursor queryAlerts() {
        return helper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id");
    }

    /** The enabled alerts only. */
    public Cursor queryEnabledAlerts() {
        return helper.getReadableDatabase().query(TABLE, COLUMNS, "enabled = ?", new String[]{"1"}, null, null, "_id");
    }

    /** The alert's row; the cursor is already on it. */
    public Cursor queryAlert(int id) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        // With no row for the id, the cursor has count 0 and no current row, so callers check
        // getCount() before reading.
        cursor.moveToFirst();
        return cursor;
    }

    /** Adds an enabled alert with the default type and threshold; its id, or -1 if it failed. */
    public int addAlert() {
        ContentValues values = new ContentValues();
        values.put("enabled", 1);
        values.put("type", DEFAULT_TYPE);
        values.put("threshold", DEFAULT_THRESHOLD);
        // insert returns the new row id, or -1 on failure; the cast narrows that long to int.
        return (int) helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /** Flips the alert on or off; the new state. */
    public boolean toggleAlert(int id) {
        boolean enabled;
        // The try-with-resources closes the read cursor before the write.
        try (Cursor cursor = queryAlert(id)) {
            // A missing row counts as disabled. Example: a stored enabled of 1 gives true here, so
            // setEnabled writes 0 and false is returned.
            enabled = cursor.getCount() > 0 && cursor.getInt(1) == 1;
        }
        setEnabled(id, !enabled);
        return !enabled;
    }

    public void deleteAlert(int id) {
        helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void setEnabled(int id, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled ? 1 : 0);
        update(id, values);
    }

    public void setThreshold(int id, String threshold) {
        ContentValues values = new ContentValues();
        values.put("threshold", threshold);
        update(id, values);
    }

    public void setType(int id, String type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        update(id, values);
    }

    private void update(int id, ContentValues values) {
        // An id with no row updates nothing, and no error is raised.
        helper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void close() {
        // Closes the helper's open database; a later query method reopens it through the helper.
        helper.close();
    }
}
