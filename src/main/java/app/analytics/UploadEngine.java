/*
 * Runs on the shared worker thread and takes what apps send: it stores app metadata, merged
 * default parameters, properties and events in LocalDatabase. startUpload posts each consenting
 * app's queued events as one JSON body, deletes what the server accepted and keeps any trigger
 * URIs from the answer for a later broadcast. Each run ends by arming UploadPolicy's task for the
 * next one. Components are checked with verifyComponent before use, and ensureReady guards work
 * that needs the engine started.
 */
package app.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import app.dispatch.OpcodeRunnable;
import checks.Checks;
import clock.SystemClockSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The service side of the runtime: stores what the apps send and uploads their queued events.
 * Its start (OpcodeRunnable's default branch) is posted on the worker thread by the constructor.
 */
public final class UploadEngine {
    /**
     * Delay in milliseconds, 10 seconds, before a queued trigger URI broadcast runs.
     */
    static final long TRIGGER_BROADCAST_SPACING = 10000L;
    public final AnalyticsRuntime runtime;
    public final ConfigBridge bridge;
    public final ClientComponent clientComponent;
    public final DelayedTask triggerTask;
    /**
     * App ids whose new trigger URIs still await the broadcast; storeTriggerUris adds each id
     * once, in arrival order.
     */
    public final Deque<String> pendingTriggerPackages = new ArrayDeque<>();
    public List<Runnable> pendingRunnables;
    public boolean ready;
    /**
     * Raised by each UploadComponent constructor; initializedComponents is raised by each
     * UploadComponent.initialize.
     */
    public int createdComponents;
    public int initializedComponents;
    public ReportPolicy reportPolicy;
    public LocalDatabase database;
    public UploadState uploadState;
    public UploadPolicy uploadPolicy;
    public NetworkClient networkClient;
    public AuditLog auditLog;
    public NetworkObserver networkObserver;
    public String activeScreenOwner;
    public ScreenInfo activeScreen;
    public long lastTriggerBroadcastTime;

    public UploadEngine(AnalyticsRuntime runtime) {
        this.runtime = runtime;
        bridge = new ConfigBridge(this);
        clientComponent = new ClientComponent(runtime);
        clientComponent.register();
        triggerTask = new DelayedTask(this, runtime, 2);
        runtime.scheduler.post(new OpcodeRunnable(this, runtime, 1));
    }

    /**
     * Throws IllegalStateException if the component is null or has not been initialized.
     */
    public static void verifyComponent(UploadComponent component) {
        Checks.checkState("Upload component not created", component != null);
        component.ensureInitialized();
    }

    public static void verifyComponent(BaseComponent component) {
        AnalyticsRuntime.verifyComponent(component);
    }

    public final void ensureReady() {
        Checks.checkState("UploadEngine is not ready", ready);
    }

    public final WorkerThread getScheduler() {
        return runtime.scheduler;
    }

    public final ConfigStore getConfig() {
        return runtime.config;
    }

    public final LogSink getLog() {
        return runtime.log;
    }

    public final SystemClockSource getClock() {
        return runtime.clock;
    }

    public final Context getContext() {
        return runtime.context;
    }

    /** Runs the queued runnables in order; one that throws leaves the rest queued. */
    public final void drainPending() {
        // Each runnable is taken off the list before it runs, so one that throws is not run again
        // by the next drain; pendingRunnables must be set before this is called.
        getScheduler().checkOnWorkerThread();
        while (!pendingRunnables.isEmpty()) {
            pendingRunnables.remove(0).run();
        }
    }

    public final AppMetadata loadRequest(String appId) {
        return database.loadApp(appId);
    }

    public final void storeProperty(PropertyRecord record, AppMetadata request) {
        database.putProperty(record);
    }

    public final void removeProperty(PropertyRecord record, AppMetadata request) {
        database.deleteProperty(request.appId, record.name);
    }

    /** Stores the app and merges the bundle into its default event parameters (null removes). */
    public final Bundle processBundle(Bundle params, AppMetadata app) {
        database.storeApp(app);
        Bundle stored = database.loadDefaultParams(app.appId);
        stored.putAll(params);
        for (String key : params.keySet()) {
            if (params.get(key) == null) {
                stored.remove(key);
            }
        }
        database.storeDefaultParams(app.appId, stored);
        return stored;
    }

    public final Bundle loadBundle(String appId) {
        return database.loadDefaultParams(appId);
    }

    public final ConsentState getConsent(String appId) {
        // Reads the app's stored "consent" string from the database and parses it.
        return ConsentState.fromString((String) database.appValue(appId, "consent"), 100);
    }

    public final AppInfo loadAppInfo(AppMetadata app) {
        // The value storeApp returns is what AppInfo keeps as the app instance id.
        return new AppInfo(database.storeApp(app));
    }

    /** Queues the event for upload, with the app's default parameters under its own. */
    public final void storeEvent(EventRecord event, AppMetadata app) {
        database.storeApp(app);
        // The event's own parameters are put after the defaults, so they win on a shared key:
        // defaults {currency:"USD", level:1} with event {level:5} give {currency:"USD", level:5}.
        Bundle params = loadBundle(app.appId);
        params.putAll(event.params.toBundle());
        Map<String, Object> values = new HashMap<>();
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("name", event.name);
        data.put("origin", event.origin);
        data.put("timestamp", event.timestamp);
        data.put("params", new JSONObject(values));
        // Stored as a JSON string with name, origin, timestamp and params; startUpload later
        // splices these strings into the upload body unchanged.
        database.insertEvent(app.appId, event.timestamp, new JSONObject(data).toString());
    }

    /** Posts each consenting app's queued events to the upload URL, then schedules the next run. */
    public final void startUpload() {
        getScheduler().checkOnWorkerThread();
        String url = bridge.getUploadUrl();
        // With no URL or no network nothing is sent, but the run still falls through to
        // scheduleNext, so the upload is tried again later.
        if (url == null) {
            getLog().info.log("No upload_url configured, nothing uploaded");
        } else if (!networkObserver.isConnected()) {
            getLog().info.log("Network not connected, upload postponed");
        } else {
            SQLiteDatabase db = database.getWritableDatabase();
            List<String> appIds = new ArrayList<>();
            // App ids come from DISTINCT over the events table, so each one has at least one
            // queued event when its body is built.
            try (Cursor c = db.rawQuery("SELECT DISTINCT app_id FROM events", null)) {
                while (c.moveToNext()) {
                    appIds.add(c.getString(0));
                }
            }
            for (String appId : appIds) {
                // Apps that may not upload are skipped and their events stay queued for a later
                // run.
                if (!reportPolicy.mayUpload(appId)) {
                    continue;
                }
                // JSONObject.quote escapes the app id; the result looks like
                // {"app_id":"x","events":[e1,e2]}.
                StringBuilder body = new StringBuilder("{\"app_id\":").append(JSONObject.quote(appId)).append(",\"events\":[");
                long last = 0;
                int count = 0;
                try (Cursor c = db.rawQuery("SELECT rowid, data FROM events WHERE app_id = ? ORDER BY rowid", new String[]{appId})) {
                    while (c.moveToNext()) {
                        body.append(count++ == 0 ? "" : ",").append(c.getString(1));
                        // Keeps the highest rowid sent, so the delete below removes only events
                        // that went into this body and leaves any stored after the query.
                        last = c.getLong(0);
                    }
                }
                StringBuilder answer = new StringBuilder();
                int code = networkClient.post(url, body.append("]}").toString(), answer);
                // Events are deleted and the answer read only when the audit log reports the post
                // as accepted; otherwise they are sent again next run.
                if (auditLog.record(appId, count, code)) {
                    db.delete("events", "app_id = ? AND rowid <= ?", new String[]{appId, String.valueOf(last)});
                    storeTriggerUris(appId, answer.toString());
                }
            }
        }
        scheduleNext();
    }

    /** Keeps the trigger URIs that the server's answer gives the app and queues their broadcast. */
    private void storeTriggerUris(String appId, String answer) {
        try {
            // An empty answer is read as {} and an answer without "trigger_uris" gives null, so
            // neither stores anything nor throws.
            JSONArray uris = new JSONObject(answer.isEmpty() ? "{}" : answer).optJSONArray("trigger_uris");
            for (int i = 0; uris != null && i < uris.length(); i++) {
                JSONObject uri = uris.getJSONObject(i);
                // Each entry needs a "uri" string; "source" falls back to 0. A missing "uri"
                // throws JSONException, which stops the loop but keeps entries already inserted.
                database.insertTriggerUri(appId, uri.getString("uri"), uri.optInt("source"), getClock().currentTimeMillis());
                if (!pendingTriggerPackages.contains(appId)) {
                    pendingTriggerPackages.add(appId);
                }
            }
        } catch (JSONException e) {
            getLog().warn.logValue(e, "Unreadable upload answer");
        }
        // Runs even after a parse error, and only arms the task when it is not already scheduled
        // (scheduledAt 0), so pending broadcasts are not pushed back by later uploads.
        if (!pendingTriggerPackages.isEmpty() && triggerTask.scheduledAt == 0L) {
            scheduleTriggerBroadcast();
        }
    }

    public final void scheduleNext() {
        // Throws IllegalStateException if UploadPolicy was not created or not initialized.
        verifyComponent(uploadPolicy);
        uploadPolicy.scheduleNext();
    }

    public final void scheduleTriggerBroadcast() {
        triggerTask.schedule(TRIGGER_BROADCAST_SPACING);
    }

    /** What loadAppInfo gives back: the app's instance id. */
    public static final class AppInfo {
        public final String appInstanceId;

        AppInfo(String appInstanceId) {
            this.appInstanceId = appInstanceId;
        }

        public final String getAppInstanceId() {
            return appInstanceId;
        }
    }
}
