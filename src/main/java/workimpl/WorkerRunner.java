/*
 * Runs one work spec on the serial queue of WorkManager. The constructor creates the worker by
 * reflection through its Parameters constructor, using the spec id as the UUID. run adds an
 * opcode-4 listener to resultFuture, then starts a ForegroundTask whose completion triggers opcode
 * 3. onWorkFinished publishes the result into outcome, and Processor checks outcome to tell
 * running work from finished work.
 */
package workimpl;

import androidx.work.Worker;
import app.dispatch.OpcodeRunnable;
import futures.ResultFuture;
import model.WorkSpecEntry;
import work.WorkResult;
import workutils.ForegroundTask;

import java.util.UUID;

/** Runs one work spec: foreground step, startWork (case 3), result (case 4). */
public final class WorkerRunner implements Runnable {
    public static final String TAG = "WorkerRunner";
    public final ResultFuture resultFuture = new ResultFuture();
    /** The result once finished; FAILURE when there is none. */
    public final ResultFuture outcome = new ResultFuture();
    public final WorkSpecEntry workSpec;
    public final Worker worker;
    public WorkResult result;
    private final WorkManager manager;

    public WorkerRunner(WorkManager manager, WorkSpecEntry workSpec) throws ReflectiveOperationException {
        this.manager = manager;
        this.workSpec = workSpec;
        // A missing class or constructor throws ReflectiveOperationException, which
        // WorkManager.schedule catches and logs.
        worker = (Worker) Class.forName(workSpec.workerClassName).getConstructor(Worker.Parameters.class)
                .newInstance(new Worker.Parameters(UUID.fromString(workSpec.id)));
    }

    @Override
    public final void run() {
        // For a non-expedited spec, task.run completes the future synchronously, so the opcode-3
        // listener runs inside task.run on this thread.
        resultFuture.addListener(new OpcodeRunnable(this, workSpec.id, 4));
        ForegroundTask task = new ForegroundTask(manager, workSpec, worker);
        task.future.addListener(new OpcodeRunnable(this, task.future, 3));
        task.run();
    }

    public final void onWorkFinished() {
        // A missing result counts as FAILURE. outcome keeps only the first value set.
        outcome.set(result == null ? WorkResult.FAILURE : result);
    }
}
