/*
 * Defers a work spec on the main looper: schedule posts an opcode-5 task holding this scheduler
 * and the spec, which runs after delayMillis.
 */
package scheduling;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.OpcodeRunnable;
import model.WorkSpecEntry;
import workimpl.WorkManager;

/** Hands a work spec to the scheduler after a delay (case 5). */
public final class DelayedScheduler {
    public static final String TAG = "DelayedScheduler";
    public final WorkManager scheduler;
    /**
     * Bound to the main looper, so delayed tasks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DelayedScheduler(WorkManager scheduler) {
        this.scheduler = scheduler;
    }

    public final void schedule(WorkSpecEntry spec, long delayMillis) {
        handler.postDelayed(new OpcodeRunnable(this, spec, 5), delayMillis);
    }
}
