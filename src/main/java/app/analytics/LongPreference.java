/*
 * Reads and writes one long under its key in PersistedState's settings, giving the default when
 * nothing is stored; initialize must have opened settings first.
 */
package app.analytics;

/** A long in the runtime's SharedPreferences. */
public final class LongPreference {
    public final PersistedState state;
    public final String key;
    public final long defaultValue;

    public LongPreference(PersistedState state, String key, long defaultValue) {
        this.state = state;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final long get() {
        return state.settings.getLong(key, defaultValue);
    }

    public final void set(long value) {
        // apply changes the in-memory value at once and writes to disk asynchronously.
        state.settings.edit().putLong(key, value).apply();
    }
}
