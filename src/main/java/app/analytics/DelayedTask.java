/*
 * Dispatches a DelayedRunnable's onRun to one of three jobs picked by taskType, with owner cast to
 * the type that job needs. Type 0 updates a SessionTracker at the current elapsed realtime and
 * records that time through the runtime's ElapsedTimeRecorder. Type 1 starts an upload on an
 * UploadComponent's manager. Any other type sends at most one queued trigger broadcast from an
 * UploadEngine and then calls scheduleTriggerBroadcast.
 */
package app.analytics;

import android.content.Intent;
import android.os.SystemClock;

import session.SessionTracker;

public final class DelayedTask extends DelayedRunnable {
    public final int taskType;
    public final Object owner;

    public DelayedTask(Object owner, AnalyticsRuntime service, int taskType) {
        super(service);
        this.taskType = taskType;
        this.owner = owner;
    }

    @Override // app.analytics.DelayedRunnable
    public final void onRun() {
        Object target = this.owner;
        switch (this.taskType) {
            case 0:
                SessionTracker tracker = (SessionTracker) target;
                ((MeasurementController) tracker.owner).checkOnWorkerThread();
                MeasurementController measurementController = (MeasurementController) tracker.owner;
                // elapsedRealtime is read separately here and for the recorder, so the two can see
                // slightly different values.
                tracker.update(SystemClock.elapsedRealtime(), false, false);
                ElapsedTimeRecorder recorder = measurementController.runtime.elapsedTimeRecorder;
                AnalyticsRuntime.verifyComponent(recorder);
                recorder.recordElapsedTime(SystemClock.elapsedRealtime());
                return;
            case 1:
                UploadComponent upload = (UploadComponent) target;
                upload.ensureInitialized();
                upload.getLog().verbose.log("Starting upload from DelayedRunnable");
                upload.manager.startUpload();
                return;
            default:
                UploadEngine manager = (UploadEngine) target;
                manager.getScheduler().checkOnWorkerThread();
                // pollFirst takes at most one package per run and returns null on an empty queue,
                // in which case no broadcast is sent.
                String packageName = manager.pendingTriggerPackages.pollFirst();
                if (packageName != null) {
                    manager.lastTriggerBroadcastTime = SystemClock.elapsedRealtime();
                    manager.getLog().verbose.logValue(packageName, "Sending trigger URI notification to app");
                    Intent intent = new Intent();
                    intent.setAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    intent.setPackage(packageName);
                    manager.getContext().sendBroadcast(intent);
                }
                // Called even when the queue was empty.
                manager.scheduleTriggerBroadcast();
                return;
        }
    }
}
