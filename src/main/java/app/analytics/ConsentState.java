/*
 * Holds consent values by type with the source that set them, and converts them to and from a
 * digit string with one ConsentValue ordinal per ConsentType, in enum order.
 */
package app.analytics;

import android.os.Bundle;

import java.util.EnumMap;

/**
 * The app's storage consent and the source that set it (a smaller source takes precedence; 100
 * means none).
 */
public final class ConsentState {
    public final EnumMap<ConsentType, ConsentValue> settings;
    public final int source;

    public ConsentState(EnumMap<ConsentType, ConsentValue> settings, int source) {
        this.settings = settings;
        this.source = source;
    }

    public ConsentState(int source) {
        this(new EnumMap<>(ConsentType.class), source);
    }

    public final boolean isGranted(ConsentType type) {
        // Only DENIED counts as refused; a type that is absent or UNINITIALIZED is treated as
        // granted.
        return settings.get(type) != ConsentValue.DENIED;
    }

    public static boolean canOverride(int proposedSource, int storedSource) {
        // A source equal to the stored one may override too, so proposed 20 replaces stored 20 or
        // 100 but not 10.
        return proposedSource <= storedSource;
    }

    public static ConsentState fromBundle(int source, Bundle bundle) {
        ConsentState state = new ConsentState(source);
        // Only the two storage types are set; any string other than granted or denied gives
        // UNINITIALIZED.
        state.settings.put(ConsentType.AD_STORAGE, ConsentValue.of(bundle.getString("ad_storage")));
        state.settings.put(ConsentType.ANALYTICS_STORAGE, ConsentValue.of(bundle.getString("analytics_storage")));
        return state;
    }

    public static ConsentState fromString(String value, int source) {
        return new ConsentState(decode(value), source);
    }

    public final String serialize() {
        return encode(settings);
    }

    static String encode(EnumMap<ConsentType, ConsentValue> settings) {
        StringBuilder out = new StringBuilder();
        for (ConsentType type : ConsentType.values()) {
            ConsentValue value = settings.get(type);
            // An absent type writes 0, the same as UNINITIALIZED, so GRANTED ad storage and DENIED
            // analytics storage give 210.
            out.append(value == null ? 0 : value.ordinal());
        }
        return out.toString();
    }

    static EnumMap<ConsentType, ConsentValue> decode(String value) {
        EnumMap<ConsentType, ConsentValue> settings = new EnumMap<>(ConsentType.class);
        // Character i sets the i-th ConsentType, so 210 decodes with AD_USER_DATA stored as
        // UNINITIALIZED rather than absent; null gives an empty map.
        for (int i = 0; value != null && i < value.length(); i++) {
            settings.put(ConsentType.values()[i], ConsentValue.values()[value.charAt(i) - '0']);
        }
        return settings;
    }
}
