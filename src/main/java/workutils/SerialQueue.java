package workutils;

import app.dispatch.OpcodeRunnable;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs its tasks one after another on an executor. */
public final class SerialQueue implements Executor {
    public final Object lock = new Object();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public SerialQueue(Executor executor) {
        this.executor = executor;
    }

    @Override
    public final void execute(Runnable task) {
        synchronized (lock) {
            // While a task is active, new tasks wait in the deque; only an idle queue starts one
            // from here.
            tasks.add(new OpcodeRunnable(task, this, 7));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    /** Hands the next task to the executor; called under lock. */
    public final void scheduleNext() {
        // An empty deque leaves active null, so the next execute starts again.
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
