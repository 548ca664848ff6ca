/*
 * Declares the runtime's flags as shared constants; FlagDef.get reads each key from the manifest
 * meta-data and otherwise uses the default given here.
 */
package app.analytics;

/** The runtime's flags; each is set by the manifest meta-data named by its key. */
public final class Flags {
    public static final FlagDef BATCHING = new FlagDef("batching", false);
    public static final FlagDef TRIGGER_URIS = new FlagDef("trigger_uris", false);
    public static final FlagDef FOREGROUND_SESSION_CHECK = new FlagDef("foreground_session_check", false);
    public static final FlagDef FOREGROUND_TRIGGER_URI_RETRY = new FlagDef("foreground_trigger_uri_retry", false);
    public static final FlagDef UPLOAD_INTERVAL = new FlagDef("upload_interval", 3600000L);
    public static final FlagDef TRIGGER_URI_MAX_AGE = new FlagDef("trigger_uri_max_age", 1209600000L);
    /**
     * This Integer default makes FlagDef.get return numeric meta-data as an int, while the two
     * Long defaults above yield a long.
     */
    public static final FlagDef TRIGGER_FETCH_DELAY_SECONDS = new FlagDef("trigger_fetch_delay_seconds", 30);
}
