package app.analytics;

import clock.SystemClockSource;

import android.content.Context;

/**
 * A part of the analytics runtime: it is registered once with its runtime and reaches the
 * runtime's shared services through it.
 */
public abstract class BaseComponent {
    public final AnalyticsRuntime runtime;
    public boolean initialized;
    public boolean registered;

    protected BaseComponent(AnalyticsRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * Does the component's own set-up; returns true when the runtime's start task finishes the
     * set-up itself, so that register() leaves the component uninitialized.
     */
    public abstract boolean onInitialize();

    /**
     * Counts the component as one the runtime expects, and as initialized unless its set-up is
     * left to the start task.
     */
    public final void register() {
        // A second register() throws, so expectedComponents counts each component only once.
        if (registered) {
            throw new IllegalStateException("Can't initialize twice");
        }
        registered = true;
        // Counted before set-up, so a component whose set-up is left to the start task still
        // counts as expected.
        runtime.expectedComponents++;
        // False means set-up finished here; true leaves initialized false until the start task
        // finishes it.
        if (!onInitialize()) {
            runtime.initializedComponents.incrementAndGet();
            initialized = true;
        }
    }

    /**
     * Passes once register() has run, even while set-up is still left to the start task.
     */
    public final void ensureRegistered() {
        if (!registered) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void checkOnWorkerThread() {
        runtime.scheduler.checkOnWorkerThread();
    }

    public final LogSink getLog() {
        return runtime.log;
    }

    public final ConfigStore getConfig() {
        return runtime.config;
    }

    public final PersistedState getPrefs() {
        return runtime.persistedState;
    }

    public final SystemClockSource getClock() {
        return runtime.clock;
    }

    public final Context getContext() {
        return runtime.context;
    }

    public final WorkerThread getScheduler() {
        return runtime.scheduler;
    }

    public final MeasurementUtils getUtils() {
        return runtime.utils;
    }

    public final AppIdentity getIdentity() {
        // Goes through the runtime's check, so this throws until identity is set and registered.
        return runtime.getIdentity();
    }

    public final ServiceClient getServiceClient() {
        return runtime.getServiceClient();
    }

    public final MeasurementController getSessionHelper() {
        return runtime.activityMonitor;
    }

    public final EventRecorder triggerUriRegistrar() {
        return runtime.recorder;
    }
}
