/*
 * Reads and writes one string setting in the settings SharedPreferences of a PersistedState.
 */
package prefs;

import app.analytics.PersistedState;

/** A string in the runtime's SharedPreferences; setting null removes it. */
public final class StringPreference {
    public final PersistedState state;
    public final String key;

    public StringPreference(PersistedState state, String key) {
        this.state = state;
        this.key = key;
    }

    public final String get() {
        // An absent key reads as null.
        return state.settings.getString(key, null);
    }

    public final void set(String value) {
        // The SharedPreferences editor treats putString with null as a removal. apply writes
        // asynchronously.
        state.settings.edit().putString(key, value).apply();
    }
}
