package app.analytics;

/**
 * Records the outcome of each app's upload in the log.
 */
public final class AuditLog extends UploadComponent {
    public AuditLog(UploadEngine manager) {
        super(manager);
    }

    /** Logs the outcome and tells whether the server took the upload (any 2xx answer). */
    public final boolean record(String appId, int events, int responseCode) {
        // Integer division keeps only the hundreds digit: 204 / 100 = 2 counts as taken, while 304
        // / 100 = 3 does not.
        boolean taken = responseCode / 100 == 2;
        if (taken) {
            getLog().verbose.logValues(appId, events, "Events uploaded. appId, count");
        } else {
            getLog().warn.logValues(appId, responseCode, "Upload not taken, events kept. appId, response code");
        }
        return taken;
    }
}
