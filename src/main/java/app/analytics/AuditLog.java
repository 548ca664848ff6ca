package app.analytics;

/**
 * Records the outcome of each app's upload in the log.
 */
public final class AuditLog extends UploadComponent {
    public AuditLog(UploadEngine manager) {
        super(manager);
    }

    public final void record(String appId, int events, int responseCode) {
        if (responseCode == 200) {
            getLog().verbose.logValues(appId, events, "Events uploaded. appId, count");
        } else {
            getLog().warn.logValues(appId, responseCode, "Upload not taken, events kept. appId, response code");
        }
    }
}
