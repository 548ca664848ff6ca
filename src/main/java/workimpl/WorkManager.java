package workimpl;

import android.content.Context;

import app.dispatch.OpcodeRunnable;
import foreground.ForegroundDispatcher;
import model.WorkSpecEntry;
import work.WorkLogger;
import workutils.SerialQueue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The program's scheduler and its serial task executor. */
public final class WorkManager implements Executor {
    /** The runners of the started work, by work spec id. */
    public static final class Processor {
        /**
         * Concurrent, since runners are added by callers and read from other threads.
         */
        public final Map<String, WorkerRunner> runners = new ConcurrentHashMap<>();

        public final WorkSpecEntry getRunningWorkSpec(String id) {
            WorkerRunner runner = runners.get(id);
            // Null for an unknown id, or once the runner's outcome is set.
            return runner == null || runner.outcome.value != null ? null : runner.workSpec;
        }
    }

    public final Context context;
    public final Processor processor = new Processor();
    /** Runs constraint changes on the serial queue, after the task that registered their tracker. */
    public final Executor dispatcher = this;
    public final ForegroundDispatcher foreground;
    /**
     * A single thread behind a SerialQueue, so tasks run one at a time in submission order.
     */
    private final SerialQueue queue = new SerialQueue(Executors.newSingleThreadExecutor());

    public WorkManager(Context context) {
        this.context = context;
        foreground = new ForegroundDispatcher(this);
    }

    /** Starts the work, then tracks its constraints (case 6). */
    public final void schedule(WorkSpecEntry spec) {
        try {
            WorkerRunner runner = new WorkerRunner(this, spec);
            // Registered before queuing, so lookups find the runner as soon as it can start.
            processor.runners.put(spec.id, runner);
            execute(runner);
            // Queued after the runner, so constraint tracking follows its start.
            execute(new OpcodeRunnable(foreground, spec.id, 6));
        } catch (ReflectiveOperationException e) {
            // A missing class, or one lacking the Parameters constructor, is only logged; nothing
            // is registered or queued.
            WorkLogger.get().errorWithCause(WorkerRunner.TAG, "Could not create " + spec.workerClassName, e);
        }
    }

    @Override
    public final void execute(Runnable task) {
        queue.execute(task);
    }
}
