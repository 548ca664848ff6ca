package app.analytics;

/** The app's local measurement database (app.analytics.local.db); an app id change drops it. */
public final class LocalStore extends BaseComponent {
    public LocalStore(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public boolean onInitialize() {
        return false;
    }

    public void resetData() {
        checkOnWorkerThread();
        getContext().deleteDatabase("app.analytics.local.db");
    }
}
