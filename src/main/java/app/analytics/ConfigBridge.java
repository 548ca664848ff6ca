package app.analytics;

/**
 * The engine's settings in the app's configuration (ConfigStore's meta-data): the upload URL.
 */
public final class ConfigBridge {
    public final UploadEngine manager;

    public ConfigBridge(UploadEngine manager) {
        this.manager = manager;
    }

    /** The meta-data "upload_url"; null when the app sets none. */
    public final String getUploadUrl() {
        // Read from the shared bundle, so the value follows the latest runtime's manifest.
        return ConfigStore.metaData.getString("upload_url");
    }
}
