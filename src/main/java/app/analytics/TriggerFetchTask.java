package app.analytics;

import app.dispatch.OpcodeRunnable;

/**
 * Asks the service for the app's trigger URIs on the worker thread and hands them to the recorder
 * (OpcodeRunnable case 20); it may be started from any thread.
 */
public final class TriggerFetchTask implements Runnable {
    public final EventRecorder recorder;

    public TriggerFetchTask(EventRecorder recorder, int kind) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        WorkerThread worker = recorder.getScheduler();
        // This is posted because the service client may only be used on the worker thread.
        worker.post(() -> {
            ServiceClient client = recorder.getServiceClient();
            // The URIs are handed over in a further worker task, which runs after this call has
            // returned and restarted the idle timer.
            client.call("Failed to get trigger URIs", s -> worker.post(new OpcodeRunnable(s.getTriggerUris(client.buildRequest(false)), recorder, 20)));
        });
    }
}
