/*
 * Performs the first step of starting work. For an expedited spec it asks the worker for its
 * foreground info and continues through an opcode-8 listener on that result. Otherwise it
 * completes future with null at once, so the runner can move on.
 */
package workutils;

import android.content.Context;

import androidx.work.Worker;
import app.dispatch.OpcodeRunnable;
import futures.ResultFuture;
import model.WorkSpecEntry;
import work.ForegroundUpdater;
import workimpl.WorkManager;

/** A work start's first step: expedited work shows its notification (case 8). */
public final class ForegroundTask implements Runnable {
    public static final String TAG = "ForegroundTask";
    public final ResultFuture future = new ResultFuture();
    public final WorkSpecEntry workSpec;
    public final ForegroundUpdater foregroundUpdater;
    public final Context context;
    public final Worker worker;

    public ForegroundTask(WorkManager manager, WorkSpecEntry workSpec, Worker worker) {
        context = manager.context;
        // The manager is passed as the updater's Executor, so notification work runs on its serial
        // queue.
        foregroundUpdater = new ForegroundUpdaterImpl(manager);
        this.workSpec = workSpec;
        this.worker = worker;
    }

    @Override
    public final void run() {
        if (workSpec.expedited) {
            ResultFuture info = worker.getForegroundInfoAsync();
            info.addListener(new OpcodeRunnable(this, info, 8));
        } else {
            future.set(null);
        }
    }
}
