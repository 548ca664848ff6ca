package app.analytics;

/**
 * Decides whether an app's events may leave the device: only with analytics storage consent.
 */
public final class ReportPolicy {
    public final UploadEngine manager;

    public ReportPolicy(UploadEngine manager) {
        this.manager = manager;
    }

    public final boolean mayUpload(String appId) {
        // Only the analytics storage grant counts. Other consent types do not affect uploads.
        return manager.getConsent(appId).isGranted(ConsentType.ANALYTICS_STORAGE);
    }
}
