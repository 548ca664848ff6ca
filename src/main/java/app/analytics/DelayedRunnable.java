package app.analytics;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.OpcodeRunnable;

/**
 * Work that runs once on the runtime's worker thread after a delay: the delay is kept on the main
 * looper, and OpcodeRunnable case 15 hands the run to the worker thread.
 */
public abstract class DelayedRunnable {
    private final AnalyticsRuntime host;
    /**
     * The handler is bound to the main looper, whichever thread schedules the run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    /** When the pending run was scheduled (wall time), 0 when none is pending. */
    public volatile long scheduledAt;

    public DelayedRunnable(AnalyticsRuntime host) {
        this.host = host;
        // One task object serves every run, so removeCallbacks in cancel finds the pending one.
        this.task = new OpcodeRunnable(this, host, 15);
    }

    public abstract void onRun();

    /** Replaces any pending run with one after delayMs. */
    public final void schedule(long delayMs) {
        // Cancelling first keeps at most one run pending.
        cancel();
        scheduledAt = host.clock.currentTimeMillis();
        handler.postDelayed(task, delayMs);
    }

    public final void cancel() {
        // Zero marks that no run is pending.
        scheduledAt = 0L;
        handler.removeCallbacks(task);
    }
}
