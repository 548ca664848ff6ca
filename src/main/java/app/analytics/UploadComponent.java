/*
 * Gives each upload-engine part shared access to the engine's worker thread, log and clock, and
 * keeps the engine's tallies: each constructor adds one to createdComponents and initialize adds
 * one to initializedComponents.
 */
package app.analytics;

import checks.Checks;
import clock.SystemClockSource;

/**
 * A part of the upload engine: counted as created when built and as initialized by initialize().
 */
public abstract class UploadComponent {
    public final UploadEngine manager;
    public boolean initialized;

    protected UploadComponent(UploadEngine manager) {
        this.manager = manager;
        manager.createdComponents++;
    }

    /**
     * A second call throws IllegalStateException before the counter moves, so
     * initializedComponents counts each component at most once.
     */
    public final void initialize() {
        Checks.checkState("Can't initialize twice", !initialized);
        initialized = true;
        manager.initializedComponents++;
    }

    /**
     * Fails with IllegalStateException while initialize has not run.
     */
    public final void ensureInitialized() {
        Checks.checkState("Not initialized", initialized);
    }

    public final void checkOnWorkerThread() {
        manager.getScheduler().checkOnWorkerThread();
    }

    public final LogSink getLog() {
        return manager.getLog();
    }

    public final SystemClockSource getClock() {
        return manager.getClock();
    }
}
