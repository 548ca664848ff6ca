/*
 * Reads one flag from ConfigStore's manifest meta-data and falls back to the default when the key
 * has no value.
 */
package app.analytics;

/** A flag: its manifest meta-data key and its default value. */
public final class FlagDef {
    public final String key;
    public final Object defaultValue;

    FlagDef(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final Object get(String appId) {
        Object value = ConfigStore.metaData.get(key);
        if (value instanceof Number) {
            // A number takes the default's width: long for a Long default, otherwise int.
            return defaultValue instanceof Long ? (Object) ((Number) value).longValue() : (Object) ((Number) value).intValue();
        }
        return value != null ? value : defaultValue;
    }
}
