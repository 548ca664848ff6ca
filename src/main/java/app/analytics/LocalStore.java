package app.analytics;

/** The app's data that the measurement service keeps; an app id change drops its app instance id. */
public final class LocalStore extends BaseComponent {
    public LocalStore(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public final boolean onInitialize() {
        return false;
    }

    public final void resetData() {
        // Worker thread only. The service client then drops the stored app instance id.
        checkOnWorkerThread();
        getServiceClient().resetAppInstanceId();
    }
}
