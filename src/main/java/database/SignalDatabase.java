/*
 * SQLite store, one per application context, for the signal readings and the custom areas.
 * SessionTracker writes readings in batches through insert and reads them back newest first
 * through getReadings. queryDataPoints returns the readings in a bounding box, either one by one
 * at high zoom buckets or as grid-cell aggregates below them. Each area is a row whose points sit
 * in one text column, written by insertArea and parsed back by getAreas.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.DataPoint;
import records.AggregateRecord;
import records.PolygonRing;
import records.SignalRecord;

/**
 * The recorded signal readings and the custom areas, in SQLite.
 */
public class SignalDatabase extends SQLiteOpenHelper {
    /** From this zoom bucket on, readings are returned one by one; below it they are merged into grid cells. */
    public static final int RAW_BUCKET = 15;
    /** Grid cells per 256-px tile width at the bucket's zoom. */
    private static final int CELLS_PER_TILE = 16;

    private static SignalDatabase instance;
    private final Context context;

    private SignalDatabase(Context context) {
        super(context, "signal_history.db", null, 1);
        this.context = context;
    }

    public static synchronized SignalDatabase getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SignalDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE readings (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, latitude REAL,"
                + " longitude REAL, network_type INTEGER, dbm INTEGER, level INTEGER, operator TEXT)");
        // Index on latitude and then longitude, for the box queries of queryDataPoints.
        db.execSQL("CREATE INDEX readings_position ON readings (latitude, longitude)");
        db.execSQL("CREATE TABLE areas (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, points TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the readings in one transaction and gives each its id. */
    public void insert(List<SignalRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (SignalRecord r : records) {
                ContentValues values = new ContentValues();
                values.put("time", r.time);
                values.put("latitude", r.latitude);
                values.put("longitude", r.longitude);
                values.put("network_type", r.networkType);
                values.put("dbm", r.dbm);
                values.put("level", r.level);
                values.put("operator", r.operator);
                // The row id, or -1 if the row was not inserted, is written back to the record.
                r.id = db.insert("readings", null, values);
            }
            // Marked successful only after every row is in. An exception skips this line, and
            // endTransaction then rolls all of them back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The newest readings first. */
    public List<SignalRecord> getReadings(int limit) {
        return readings(null, null, "time DESC, _id DESC", String.valueOf(limit));
    }

    /**
     * The readings inside the box: one by one from RAW_BUCKET on (23 gives all of them for the heatmap), else
     * merged per grid cell, whose size follows the bucket's zoom level.
     */
    public List<DataPoint> queryDataPoints(double swLat, double swLng, double neLat, double neLng, int zoomBucket) {
        String selection = "latitude BETWEEN ? AND ? AND "
                + (swLng <= neLng ? "longitude BETWEEN ? AND ?" : "(longitude >= ? OR longitude <= ?)");
        List<SignalRecord> records = readings(selection, new String[]{String.valueOf(swLat), String.valueOf(neLat),
                String.valueOf(swLng), String.valueOf(neLng)}, "time, _id", null);
        List<DataPoint> result = new ArrayList<>();
        if (zoomBucket >= RAW_BUCKET) {
            result.addAll(records);
            return result;
        }
        // Cell width in degrees, used for latitude too: bucket 10 gives 360 / 1024 / 16 ≈ 0.022°,
        // while bucket 0 and any negative bucket give 22.5°. Buckets of 15 and above never reach
        // this shift.
        double cell = 360.0 / (1 << Math.max(0, zoomBucket)) / CELLS_PER_TILE;
        Map<String, AggregateRecord> cells = new HashMap<>();
        for (SignalRecord r : records) {
            // Records in the same cell share a key: with a cell of 0.5, latitude 1.2 and longitude
            // -0.3 give "2.0/-1.0".
            String key = Math.floor(r.latitude / cell) + "/" + Math.floor(r.longitude / cell);
            AggregateRecord aggregate = cells.get(key);
            if (aggregate == null) {
                aggregate = new AggregateRecord();
                cells.put(key, aggregate);
                result.add(aggregate);
            }
            aggregate.add(r);
        }
        // Every element of result is an AggregateRecord at this point, so the cast holds.
        // recalculate runs once per cell, after all of its records have been added.
        for (DataPoint point : result) {
            ((AggregateRecord) point).recalculate();
        }
        return result;
    }

    private List<SignalRecord> readings(String selection, String[] args, String orderBy, String limit) {
        List<SignalRecord> records = new ArrayList<>();
        // The column positions read below follow this projection order.
        try (Cursor c = getReadableDatabase().query("readings", new String[]{"_id", "time", "latitude", "longitude",
                "network_type", "dbm", "level", "operator"}, selection, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                SignalRecord r = new SignalRecord();
                r.id = c.getLong(0);
                r.time = c.getLong(1);
                r.latitude = c.getDouble(2);
                r.longitude = c.getDouble(3);
                r.networkType = c.getInt(4);
                // dbm stays null when the column is NULL, matching the null that insert stores for
                // a missing value.
                r.dbm = c.isNull(5) ? null : c.getInt(5);
                r.level = c.getInt(6);
                r.operator = c.getString(7);
                records.add(r);
            }
        }
        return records;
    }

    public long insertArea(String name, List<LatLng> points) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        StringBuilder sb = new StringBuilder();
        for (LatLng p : points) {
            // Points become "lat,lng" pairs joined by semicolons, so two points give
            // "1.5,2.0;3.0,4.0".
            sb.append(sb.length() > 0 ? ";" : "").append(p.latitude).append(',').append(p.longitude);
        }
        values.put("points", sb.toString());
        return getWritableDatabase().insert("areas", null, values);
    }

    public void deleteArea(long id) {
        getWritableDatabase().delete("areas", "_id = ?", new String[]{String.valueOf(id)});
    }

    public List<PolygonRing> getAreas() {
        List<PolygonRing> areas = new ArrayList<>();
        // Ordered by _id, so areas come back in the order they were inserted.
        try (Cursor c = getReadableDatabase().query("areas", new String[]{"_id", "name", "points"},
                null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                List<LatLng> points = new ArrayList<>();
                for (String pair : c.getString(2).split(";")) {
                    String[] p = pair.split(",");
                    // A pair that does not split into exactly two parts is skipped, so an area
                    // stored with no points reads back with an empty list.
                    if (p.length == 2) {
                        points.add(new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1])));
                    }
                }
                areas.add(new PolygonRing(c.getLong(0), c.getString(1), points));
            }
        }
        return areas;
    }
}
