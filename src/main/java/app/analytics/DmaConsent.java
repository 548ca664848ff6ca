/*
 * Holds the ad-user-data consent with its source, plus the ad personalization signal and the
 * origin that came with it. The constructor computes the stored form once, and parse rebuilds a
 * consent from that form.
 */
package app.analytics;

import android.os.Bundle;

import java.util.EnumMap;

/**
 * The app's DMA consent (ad user data) and its source, stored as `serialized`; with the ad
 * personalization signal and the caller's origin that came with it.
 */
public final class DmaConsent {
    public final EnumMap<ConsentType, ConsentValue> settings;
    public final int source;
    public final Boolean adPersonalization;
    public final String origin;
    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentValue> settings, int source, Boolean adPersonalization, String origin) {
        this.settings = settings;
        this.source = source;
        this.adPersonalization = adPersonalization;
        this.origin = origin;
        // Every ConsentType is encoded, with absent ones as 0, so source 30 with AD_USER_DATA
        // GRANTED gives 30;002.
        serialized = source + ";" + ConsentState.encode(settings);
    }

    public DmaConsent(Boolean adUserData, int source, Boolean adPersonalization, String origin) {
        this(adUserData(ConsentValue.of(adUserData)), source, adPersonalization, origin);
    }

    private static EnumMap<ConsentType, ConsentValue> adUserData(ConsentValue value) {
        EnumMap<ConsentType, ConsentValue> settings = new EnumMap<>(ConsentType.class);
        settings.put(ConsentType.AD_USER_DATA, value);
        return settings;
    }

    /** null gives an empty consent of source 100. */
    public static DmaConsent parse(String value) {
        if (value == null) {
            // This serializes as 100;000.
            return new DmaConsent(new EnumMap<>(ConsentType.class), 100, null, null);
        }
        String[] parts = value.split(";");
        // 30;002 gives source 30, the two storage types as UNINITIALIZED and AD_USER_DATA as
        // GRANTED; the personalization signal and origin are not stored, so they come back null.
        return new DmaConsent(ConsentState.decode(parts[1]), Integer.parseInt(parts[0]), null, null);
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(adUserData(ConsentValue.of(bundle.getString("ad_user_data"))), source, adPersonalization(bundle), null);
    }

    public static Boolean adPersonalization(Bundle bundle) {
        // granted gives TRUE, denied gives FALSE, and anything else, including a missing key,
        // gives null.
        return ConsentValue.of(bundle.getString("ad_personalization")).toBoolean();
    }

    @Override
    public final String toString() {
        return serialized;
    }
}
