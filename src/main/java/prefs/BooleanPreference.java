/*
 * Reads and writes one Boolean setting in the settings SharedPreferences of a PersistedState.
 */
package prefs;

import android.content.SharedPreferences;

import app.analytics.PersistedState;

/**
 * A Boolean in the runtime's SharedPreferences, the default when unset; setting null removes it.
 */
public final class BooleanPreference {
    public final PersistedState state;
    public final String key;
    public final Boolean defaultValue;

    public BooleanPreference(PersistedState state, String key, Boolean defaultValue) {
        this.state = state;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final Boolean get() {
        SharedPreferences prefs = state.settings;
        // contains is checked first because getBoolean cannot tell a stored false from an absent
        // key, so an absent key yields defaultValue and never false.
        return prefs.contains(key) ? Boolean.valueOf(prefs.getBoolean(key, false)) : defaultValue;
    }

    /**
     * The change is applied asynchronously. Removing the key makes get fall back to defaultValue.
     */
    public final void set(Boolean value) {
        SharedPreferences.Editor editor = state.settings.edit();
        (value == null ? editor.remove(key) : editor.putBoolean(key, value)).apply();
    }
}
