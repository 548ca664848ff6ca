package app.analytics;

/**
 * A delayed run of the recorder's work: kind 0 fetches the trigger URIs, any other kind refreshes
 * the TCF consent.
 */
public final class DelayedRunner extends DelayedRunnable {
    public final EventRecorder recorder;
    public final int kind;

    public DelayedRunner(EventRecorder recorder, AnalyticsRuntime runtime, int kind) {
        super(runtime);
        this.recorder = recorder;
        this.kind = kind;
    }

    @Override
    public final void onRun() {
        // Any non-zero kind refreshes TCF; the fetch runs on the current thread.
        if (kind == 0) {
            new TriggerFetchTask(recorder, 0).run();
        } else {
            recorder.refreshTcf();
        }
    }
}
