/*
 * Stores the upload engine's data in one SQLite database at schema version 1. It keeps a row per
 * app with its metadata, instance id and default event parameters, plus user properties, queued
 * events and trigger URIs. Each method opens the database through getWritableDatabase, so a failed
 * open reaches the caller as an SQLiteException; isReady probes for that. storeApp makes and keeps
 * the instance id, and resetAppInstanceId clears it so the next storeApp makes a new one.
 */
package app.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The engine's SQLite store: apps (their metadata, instance id, consent and default event
 * parameters), user properties, queued events and trigger URIs.
 */
public final class LocalDatabase extends UploadComponent {
    /**
     * Sixty days in milliseconds: 60 × 24 × 60 × 60 × 1000 = 5,184,000,000. The leading 60L makes
     * the product a long, since it would overflow an int.
     */
    static final long EVENT_MAX_AGE = 60L * 24 * 60 * 60 * 1000;
    private final SQLiteOpenHelper helper;

    public LocalDatabase(UploadEngine manager) {
        super(manager);
        // Because onUpgrade throws, raising this version makes every open of an existing database
        // fail.
        helper = new SQLiteOpenHelper(manager.getContext(), "app.analytics.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // default_params holds a Bundle marshalled through a Parcel by storeDefaultParams;
                // storeApp sets every other column.
                db.execSQL("CREATE TABLE apps(app_id TEXT PRIMARY KEY, gmp_app_id TEXT, admob_app_id TEXT, client_version INTEGER, consent TEXT, dma_consent TEXT, app_instance_id TEXT, default_params BLOB)");
                // The (app_id, name) key lets putProperty replace a property of the same name;
                // value has no declared type, so each row keeps the INTEGER, REAL or TEXT it was
                // given.
                db.execSQL("CREATE TABLE properties(app_id TEXT, origin TEXT, name TEXT, value, timestamp INTEGER, PRIMARY KEY(app_id, name))");
                // No key here, so insertEvent adds a row even for a duplicate event.
                db.execSQL("CREATE TABLE events(app_id TEXT, timestamp INTEGER, data TEXT)");
                db.execSQL("CREATE TABLE trigger_uris(app_id TEXT, trigger_uri TEXT, source INTEGER, timestamp_millis INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                throw new SQLiteException("No upgrade from version " + oldVersion);
            }
        };
    }

    public final SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public final boolean isReady() {
        // The open itself is the probe; an open failure is logged and turned into false instead of
        // propagating.
        try {
            getWritableDatabase();
            return true;
        } catch (SQLiteException e) {
            getLog().error.logValue(e, "Database not available");
            return false;
        }
    }

    /** Deletes queued events older than EVENT_MAX_AGE. */
    public final void pruneExpired() {
        checkOnWorkerThread();
        // The cutoff is now minus EVENT_MAX_AGE. At now = 5,184,000,100 the cutoff is 100, so a
        // row stamped 99 is deleted and one stamped exactly 100 stays.
        getWritableDatabase().delete("events", "timestamp < ?", new String[]{String.valueOf(getClock().currentTimeMillis() - EVENT_MAX_AGE)});
    }

    /** Stores the app's metadata, keeping its instance id (made the first time); returns the id. */
    public final String storeApp(AppMetadata app) {
        // Reads the current id first so that an update keeps it; both a missing row and a NULL id
        // left by resetAppInstanceId give null.
        String id = (String) appValue(app.appId, "app_instance_id");
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        ContentValues values = new ContentValues();
        values.put("app_id", app.appId);
        values.put("gmp_app_id", app.gmpAppId);
        values.put("admob_app_id", app.adMobAppId);
        values.put("client_version", app.clientVersion);
        values.put("consent", app.consentString);
        values.put("dma_consent", app.dmaConsent);
        values.put("app_instance_id", id);
        SQLiteDatabase db = getWritableDatabase();
        // Updates first and inserts only when no row matched; default_params is not among the
        // values, so an existing row keeps its parameters.
        if (db.update("apps", values, "app_id = ?", new String[]{app.appId}) == 0) {
            db.insertOrThrow("apps", null, values);
        }
        return id;
    }

    /** Drops the app's instance id, so that the next request makes a new one. */
    public final void resetAppInstanceId(String appId) {
        ContentValues values = new ContentValues();
        // With a NULL id, the next storeApp generates a new one; an app with no row is left as it
        // is.
        values.putNull("app_instance_id");
        getWritableDatabase().update("apps", values, "app_id = ?", new String[]{appId});
    }

    public final AppMetadata loadApp(String appId) {
        try (Cursor c = getWritableDatabase().query("apps", new String[]{"gmp_app_id", "admob_app_id", "client_version", "consent", "dma_consent"}, "app_id = ?", new String[]{appId}, null, null, null)) {
            // No row gives null; the instance id and the default parameters are not read here.
            return c.moveToFirst() ? new AppMetadata(appId, c.getString(0), c.getString(1), c.getLong(2), c.getString(3), c.getString(4)) : null;
        }
    }

    /** One column of the app's row: a String, or the bytes of a BLOB; null without a row. */
    public final Object appValue(String appId, String column) {
        try (Cursor c = getWritableDatabase().query("apps", new String[]{column}, "app_id = ?", new String[]{appId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            // Non-BLOB columns are read as strings, so client_version comes back as its decimal
            // text and a NULL column as null.
            return c.getType(0) == Cursor.FIELD_TYPE_BLOB ? c.getBlob(0) : c.getString(0);
        }
    }

    public final Bundle loadDefaultParams(String appId) {
        byte[] bytes = (byte[]) appValue(appId, "default_params");
        if (bytes == null) {
            return new Bundle();
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end, so it is reset before readBundle.
        parcel.setDataPosition(0);
        Bundle params = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        return params;
    }

    public final void storeDefaultParams(String appId, Bundle params) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(params);
        ContentValues values = new ContentValues();
        values.put("default_params", parcel.marshall());
        parcel.recycle();
        // This only updates: with no app row yet nothing is saved, so storeApp has to run first.
        getWritableDatabase().update("apps", values, "app_id = ?", new String[]{appId});
    }

    public final void putProperty(PropertyRecord record) {
        ContentValues values = new ContentValues();
        Object value = record.value.get();
        // Double and Float go in as REAL (1.5f becomes 1.5), other Numbers such as Integer or Long
        // as INTEGER, and anything else as its toString text; the value must be non-null.
        if (value instanceof Double || value instanceof Float) {
            values.put("value", ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put("value", ((Number) value).longValue());
        } else {
            values.put("value", value.toString());
        }
        values.put("app_id", record.appId);
        values.put("origin", record.origin);
        values.put("name", record.name);
        values.put("timestamp", record.timestamp);
        // CONFLICT_REPLACE on the (app_id, name) key replaces any older row of that name, whatever
        // its origin.
        getWritableDatabase().insertWithOnConflict("properties", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final void deleteProperty(String appId, String name) {
        getWritableDatabase().delete("properties", "app_id = ? AND name = ?", new String[]{appId, name});
    }

    /** The app's user properties of the origin whose names start with the prefix, by name. */
    public final Map<String, Object> queryEntries(String appId, String origin, String prefix) {
        Map<String, Object> entries = new TreeMap<>();
        for (PropertyRecord record : queryRecords(appId, origin, prefix)) {
            entries.put(record.name, record.value.get());
        }
        return entries;
    }

    public final List<PropertyRecord> queryRecords(String appId, String origin, String prefix) {
        // instr(name, ?) = 1 is a literal starts-with test with no LIKE wildcards: prefix _u
        // matches _uid but not a_u.
        return properties("app_id = ? AND origin = ? AND instr(name, ?) = 1", appId, origin, prefix);
    }

    public final List<PropertyRecord> queryForApp(String appId) {
        return properties("app_id = ?", appId);
    }

    private List<PropertyRecord> properties(String selection, String... args) {
        checkOnWorkerThread();
        List<PropertyRecord> records = new ArrayList<>();
        try (Cursor c = getWritableDatabase().query("properties", new String[]{"app_id", "origin", "name", "value", "timestamp"}, selection, args, null, null, "name")) {
            while (c.moveToNext()) {
                int type = c.getType(3);
                // The storage class picks the Java type: INTEGER gives Long, REAL gives Double,
                // and anything else is read as a String, with NULL as null.
                Object value = type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(3) : type == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(3) : c.getString(3);
                records.add(new PropertyRecord(c.getString(0), c.getString(1), c.getString(2), value, c.getLong(4)));
            }
        }
        return records;
    }

    public final void insertEvent(String appId, long timestamp, String data) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("timestamp", timestamp);
        values.put("data", data);
        getWritableDatabase().insertOrThrow("events", null, values);
    }

    public final void insertTriggerUri(String appId, String uri, int source, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("trigger_uri", uri);
        values.put("source", source);
        values.put("timestamp_millis", timestamp);
        getWritableDatabase().insertOrThrow("trigger_uris", null, values);
    }

    public final List<UserAttribute> queryTriggerUris(String appId) {
        List<UserAttribute> uris = new ArrayList<>();
        // Ordered by ascending rowid; the columns are read as timestamp, URI and source, the order
        // in which UserAttribute takes them.
        try (Cursor c = getWritableDatabase().query("trigger_uris", new String[]{"timestamp_millis", "trigger_uri", "source"}, "app_id = ?", new String[]{appId}, null, null, "rowid")) {
            while (c.moveToNext()) {
                uris.add(new UserAttribute(c.getLong(0), c.getString(1), c.getInt(2)));
            }
        }
        return uris;
    }
}
