package app.analytics;

/**
 * What the engine keeps across runs: when it first ran.
 */
public final class UploadState extends UploadComponent {
    public final LongPreference firstRun;

    public UploadState(UploadEngine manager) {
        super(manager);
        // Reads 0 until a first run is stored under upload_first_run.
        firstRun = new LongPreference(manager.runtime.persistedState, "upload_first_run", 0L);
    }
}
