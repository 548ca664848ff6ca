package prefs;

import android.os.Bundle;

import app.analytics.PersistedState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Event parameters in the runtime's SharedPreferences, as JSON whose values start with a type
 * letter (l long, d double, s string); none stored reads as an empty Bundle.
 */
public final class BundlePreference {
    public final PersistedState state;
    public final String key;

    public BundlePreference(PersistedState state, String key) {
        this.state = state;
        this.key = key;
    }

    public Bundle get() {
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(state.settings.getString(key, "{}"));
            for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                String name = names.next();
                String value = object.getString(name);
                String text = value.substring(1);
                if (value.startsWith("l")) {
                    bundle.putLong(name, Long.parseLong(text));
                } else if (value.startsWith("d")) {
                    bundle.putDouble(name, Double.parseDouble(text));
                } else {
                    bundle.putString(name, text);
                }
            }
        } catch (JSONException e) {
            state.getLog().error.logValue(e, "Failed to read default event parameters");
        }
        return bundle;
    }

    public void set(Bundle bundle) {
        String json = null;
        if (bundle != null) {
            Map<String, String> values = new HashMap<>();
            for (String name : bundle.keySet()) {
                Object value = bundle.get(name);
                values.put(name, (value instanceof Long ? "l" : value instanceof Double ? "d" : "s") + value);
            }
            json = new JSONObject(values).toString();
        }
        state.settings.edit().putString(key, json).apply();
    }
}
