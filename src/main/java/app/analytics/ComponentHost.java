package app.analytics;

/**
 * What a delayed runnable needs from its runtime: a readiness check and the worker thread.
 */
public interface ComponentHost {
    /**
     * The runtime's version throws until it has started.
     */
    void prepare();

    WorkerThread getScheduler();
}
