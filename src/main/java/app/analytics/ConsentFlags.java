package app.analytics;

import android.text.TextUtils;

/** What the stored consent asks: a cached payload may not outlive a denial of ad storage. */
public final class ConsentFlags {
    public final AnalyticsRuntime runtime;

    public ConsentFlags(AnalyticsRuntime runtime) {
        this.runtime = runtime;
    }

    public final boolean needsReset() {
        // A missing or unset ad storage value counts as granted; only an explicit denial needs a
        // reset.
        return !runtime.persistedState.getConsent().isGranted(ConsentType.AD_STORAGE);
    }

    public final boolean isEnabled() {
        // True only when the cached payload is non-empty.
        return !TextUtils.isEmpty(runtime.persistedState.cachedPayload.get());
    }
}
