// Stand-in for androidx.work.Worker: doWork runs on a background thread, side by side with other work.
package androidx.work;

import app.dispatch.OpcodeRunnable;
import futures.ResultFuture;
import listenable.ListenableResult;
import work.WorkResult;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Work that an app subclasses, with a public (Parameters) constructor. */
public abstract class Worker {
    /** Grows a thread for each worker that runs, so that workers run side by side. */
    private static final Executor BACKGROUND = Executors.newCachedThreadPool();

    /** A worker's parameters: its work's id. */
    public static final class Parameters {
        public final UUID id;

        public Parameters(UUID id) {
            this.id = id;
        }
    }

    public final Parameters parameters;

    /**
     * Takes only an id, unlike androidx.work.Worker, whose constructor takes a Context and
     * WorkerParameters.
     */
    protected Worker(Parameters parameters) {
        this.parameters = parameters;
    }

    public abstract WorkResult doWork();

    public ListenableResult startWork() {
        ResultFuture future = new ResultFuture();
        BACKGROUND.execute(() -> {
            try {
                future.set(doWork());
            } catch (Throwable t) {
                future.setException(t);
            }
        });
        return future;
    }

    /** The notification of expedited work; this worker has none (case 2). */
    public ResultFuture getForegroundInfoAsync() {
        ResultFuture future = new ResultFuture();
        BACKGROUND.execute(new OpcodeRunnable(this, future, 2));
        return future;
    }
}
