/*
 * Keeps the specs of running work whose constraints are tracked, keyed by SpecKeys.keyOf, each
 * with the job handle that tracks it, under one lock. When a tracked spec reports constraints not
 * met, it is dropped from both maps, its tracking job is cancelled and the work's result future is
 * cancelled.
 */
package foreground;

import android.content.Context;

import coroutines.JobHandle;
import model.WorkSpecEntry;
import specs.SpecKeys;
import workimpl.WorkManager;

import java.util.HashMap;
import java.util.Map;

/** Tracks running work's constraints (case 6); cancels work whose constraints fail. */
public final class ForegroundDispatcher {
    public final Object lock = new Object();
    public final Map<String, WorkSpecEntry> trackedSpecs = new HashMap<>();
    public final Map<String, JobHandle> trackerJobs = new HashMap<>();
    public final WorkManager workManager;
    public final WorkManager taskExecutor;
    public final Context constraintsTracker;

    public ForegroundDispatcher(WorkManager workManager) {
        this.workManager = taskExecutor = workManager;
        constraintsTracker = workManager.context;
    }

    public final void onConstraintsState(WorkSpecEntry spec, boolean met) {
        synchronized (lock) {
            // A met state keeps tracking; a spec no longer tracked returns, so a repeated failing
            // report cancels the work only once.
            if (met || trackedSpecs.remove(SpecKeys.keyOf(spec)) == null) {
                return;
            }
            trackerJobs.remove(SpecKeys.keyOf(spec)).cancel();
        }
        // Done outside the lock, after tracking has stopped, so no further report for this spec
        // reaches this point.
        workManager.processor.runners.get(spec.id).resultFuture.cancel();
    }
}
