package app.analytics;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The single background thread on which the runtime's and the engine's tasks run in order.
 */
public final class WorkerThread extends Thread {
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public WorkerThread() {
        super("Measurement Worker");
        // As a daemon, this thread does not keep the process alive.
        setDaemon(true);
    }

    @Override
    public final void run() {
        while (true) {
            try {
                // A RuntimeException is logged and the loop goes on. An Error ends the thread.
                queue.take().run();
            } catch (InterruptedException e) {
                // An interrupt is the only way out of the loop. Tasks still queued are never run.
                return;
            } catch (RuntimeException e) {
                Log.e("FA", "Task exception on worker thread", e);
            }
        }
    }

    public final void post(Runnable runnable) {
        // The queue is unbounded, so add never blocks or fails for capacity.
        queue.add(runnable);
    }

    public final void checkOnWorkerThread() {
        if (Thread.currentThread() != this) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    /**
     * Runs the callable on this thread and waits for its result; a caller already on this thread
     * runs it directly, so it never waits on itself.
     */
    public final <T> T call(Callable<T> callable) throws Exception {
        if (Thread.currentThread() == this) {
            return callable.call();
        }
        FutureTask<T> task = new FutureTask<>(callable);
        post(task);
        // get blocks until the task runs and rethrows the callable's exception wrapped in
        // ExecutionException.
        return task.get();
    }
}
