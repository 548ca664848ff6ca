package workutils;

import work.ForegroundUpdater;

import java.util.concurrent.Executor;

/** Shows work notifications on the task executor. */
public final class ForegroundUpdaterImpl implements ForegroundUpdater {
    /**
     * In ForegroundTask this is the WorkManager itself.
     */
    public final Executor taskExecutor;

    public ForegroundUpdaterImpl(Executor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }
}
