package app.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's configuration: its manifest meta-data, read when a runtime is created, and the debug
 * app set by the system property debug.firebase.analytics.app.
 */
public final class ConfigStore {
    /** The latest runtime's meta-data, which the flags read too. */
    static volatile Bundle metaData = new Bundle();

    public final String debugApp;
    public ConfigBridge bridge;

    public ConfigStore(Context context) {
        Bundle values = null;
        String app = null;
        try {
            // The package is the app's own, so it is found; metaData is null when the manifest has
            // none.
            values = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // SystemProperties is reached by reflection; any reflective failure leaves debugApp
            // null.
            app = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "debug.firebase.analytics.app");
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // The app's own package is always found; no debug app is then set.
        }
        // Replaces the shared bundle for every reader, including earlier runtimes; a null bundle
        // becomes an empty one, so readers need no null check.
        metaData = values != null ? values : new Bundle();
        debugApp = app;
    }

    public final boolean isEnabled(String appId, FlagDef flag) {
        // The value is unboxed, so a null or non-Boolean value throws.
        return (Boolean) flag.get(appId);
    }

    public final Boolean getBoolean(String key) {
        // Returns null rather than false for an absent key, so callers can tell an unset value
        // from false.
        return metaData.containsKey(key) ? metaData.getBoolean(key) : null;
    }

    /** DMA and storage settings read alike: true GRANTED, false DENIED, absent UNINITIALIZED. */
    public final ConsentValue getConsentDefault(String key, boolean dmaSetting) {
        return ConsentValue.of(getBoolean(key));
    }

    public final boolean isUploadForced() {
        return Boolean.TRUE.equals(getBoolean("upload_forced"));
    }

    public final boolean isSessionTrackingEnabled() {
        return Boolean.TRUE.equals(getBoolean("session_tracking"));
    }
}
