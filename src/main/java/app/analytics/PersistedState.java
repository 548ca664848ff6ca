/*
 * Holds the runtime's SharedPreferences and typed accessors over them. Each preference field reads
 * and writes through settings, which stays null until initialize opens the file, so no field may
 * be used before then. It also reads consent from two keys, collects per-type trigger timestamps
 * stored under a key prefix, and opens the app's default preferences, where TCF values live.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.Map;

import prefs.BooleanPreference;
import prefs.BundlePreference;
import prefs.StringPreference;

/**
 * The runtime's SharedPreferences ("app.analytics.prefs", opened by the start task) and the values
 * kept there.
 */
public final class PersistedState extends BaseComponent {
    /**
     * Assigned by initialize and null until that runs.
     */
    public SharedPreferences settings;
    public final LongPreference firstOpen = new LongPreference(this, "first_open_time", 0L);
    public final LongPreference sessionTimestamp = new LongPreference(this, "last_session_activity", 0L);
    public final LongPreference sessionId = new LongPreference(this, "session_id", 0L);
    public final StringPreference appInstanceId = new StringPreference(this, "app_instance_id");
    public final StringPreference rolloutState = new StringPreference(this, "rollout_state");
    public final StringPreference cachedPayload = new StringPreference(this, "cached_payload");
    public final BooleanPreference personalizedAds = new BooleanPreference(this, "allow_personalized_ads", null);
    public final BooleanPreference startupFlag = new BooleanPreference(this, "startup_complete", false);
    public final BooleanPreference inBackground = new BooleanPreference(this, "in_background", false);
    public final BundlePreference defaultParams = new BundlePreference(this, "default_event_parameters");

    public PersistedState(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public final boolean onInitialize() {
        return true;
    }

    public final void initialize() {
        settings = getContext().getSharedPreferences("app.analytics.prefs", Context.MODE_PRIVATE);
    }

    public final SharedPreferences getPreferences() {
        return settings;
    }

    public final ConsentState getConsent() {
        // consent_source defaults to 100 when it was never written; a missing consent_settings is
        // passed on as null.
        return ConsentState.fromString(settings.getString("consent_settings", null), settings.getInt("consent_source", 100));
    }

    /** The app's default preferences, where a consent tool writes its TCF values. */
    public final SharedPreferences getTcfPreferences() {
        // The package name plus "_preferences" is the name the platform gives an app's default
        // shared preferences.
        return getContext().getSharedPreferences(getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public final SparseArray<Long> getTriggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
            // Each key is trigger_ts_ followed by the type number; substring(11) skips that
            // 11-character prefix, so "trigger_ts_3" gives type 3.
            if (entry.getKey().startsWith("trigger_ts_")) {
                // Relies on every trigger_ts_ key having a numeric suffix and a long value, as
                // setTriggerTimestamp writes them.
                timestamps.put(Integer.parseInt(entry.getKey().substring(11)), (Long) entry.getValue());
            }
        }
        return timestamps;
    }

    public final void setTriggerTimestamp(int type, long timestamp) {
        settings.edit().putLong("trigger_ts_" + type, timestamp).apply();
    }

    public final boolean isSessionExpired(long nowMillis) {
        // Expired once more than 1,800,000 ms (thirty minutes) have passed since the stored
        // activity: with a stored 0, now 1,800,001 is expired and 1,800,000 is not.
        return nowMillis - sessionTimestamp.get() > 1800000L;
    }

    public final void setDeferredCollection(boolean deferred) {
        // apply updates the in-memory value at once and saves asynchronously.
        settings.edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }
}
