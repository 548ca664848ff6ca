package prefs;

import android.os.Bundle;

import app.analytics.PersistedState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Event parameters in the runtime's SharedPreferences, as a JSON object whose numbers read back as
 * longs or doubles and whose other values as strings; none stored reads as an empty Bundle.
 */
public final class BundlePreference {
    public final PersistedState state;
    public final String key;

    public BundlePreference(PersistedState state, String key) {
        this.state = state;
        this.key = key;
    }

    public final Bundle get() {
        Bundle bundle = new Bundle();
        try {
            // A missing key reads as "{}", which gives an empty Bundle.
            JSONObject object = new JSONObject(state.settings.getString(key, "{}"));
            for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                String name = names.next();
                Object value = object.get(name);
                // Whole JSON numbers parse as Integer or Long and are both stored as long, so 5
                // becomes 5L while 2.5 stays a double.
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(name, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(name, ((Number) value).doubleValue());
                } else {
                    // Booleans, nested objects and arrays become their string form; for example,
                    // true becomes "true".
                    bundle.putString(name, value.toString());
                }
            }
        } catch (JSONException e) {
            // Malformed JSON fails while parsing, before any entry is read, so the returned Bundle
            // is empty.
            state.getLog().error.logValue(e, "Failed to read default event parameters");
        }
        return bundle;
    }
}
