package app.analytics;

/** Keeps the time since boot at which the session last timed out. */
public final class ElapsedTimeRecorder extends BaseComponent {
    public long lastElapsedTime;

    public ElapsedTimeRecorder(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public final boolean onInitialize() {
        return false;
    }

    public final void recordElapsedTime(long elapsedMillis) {
        checkOnWorkerThread();
        // Must run on the worker thread; the field has no other guard.
        lastElapsedTime = elapsedMillis;
    }
}
