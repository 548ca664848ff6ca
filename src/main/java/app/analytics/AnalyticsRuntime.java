/*
 * Builds an analytics runtime. The constructor reads the configuration, creates six components and
 * registers each one straight after creating it. It then publishes the runtime as current, starts
 * the worker thread and posts the start task to it. Components reach the clock, log, configuration
 * and each other back through this runtime. The verify helpers fail through Checks.checkState when
 * a component is missing, unregistered or not initialized.
 */
package app.analytics;

import android.content.Context;

import app.dispatch.OpcodeRunnable;
import checks.Checks;
import clock.SystemClockSource;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The analytics runtime of an app: it owns the components and the worker thread, on which its
 * start (OpcodeRunnable case 16) runs.
 */
public final class AnalyticsRuntime implements ComponentHost {
    /** The latest runtime of the process, for the upload job service. */
    public static volatile AnalyticsRuntime current;

    public final Context context;
    public final SystemClockSource clock = new SystemClockSource();
    /**
     * Field initializers run in textual order, so clock is already set when the start time is
     * read.
     */
    public final long startTime = clock.currentTimeMillis();
    public final ConfigStore config;
    public final LogSink log = new LogSink();
    public final WorkerThread scheduler = new WorkerThread();
    public final AtomicInteger initializedComponents = new AtomicInteger();
    public final PersistedState persistedState;
    public final MeasurementUtils utils;
    public final EventRecorder recorder;
    public final MeasurementController activityMonitor;
    public final ElapsedTimeRecorder elapsedTimeRecorder;
    public final ScreenTracker screenTracker;
    public EnvironmentInfo environment;
    public AppIdentity identity;
    public LocalStore localStore;
    public ServiceClient serviceClient;
    public UploadMode uploadMode;
    public String appIdOverride;
    /**
     * Each component's register() raises this count; initializedComponents counts only the
     * components whose set-up was not left to the start task.
     */
    public int expectedComponents;
    public volatile boolean started;

    public AnalyticsRuntime(RuntimeSettings settings) {
        context = settings.context;
        config = new ConfigStore(context);
        persistedState = new PersistedState(this);
        persistedState.register();
        utils = new MeasurementUtils(this);
        utils.register();
        recorder = new EventRecorder(this);
        recorder.register();
        activityMonitor = new MeasurementController(this);
        activityMonitor.register();
        elapsedTimeRecorder = new ElapsedTimeRecorder(this);
        elapsedTimeRecorder.register();
        screenTracker = new ScreenTracker(this);
        screenTracker.register();
        current = this;
        scheduler.start();
        // The settings reach the start task only through this runnable, which is posted once the
        // worker thread has been started.
        scheduler.post(new OpcodeRunnable(this, settings, 16));
    }

    public static void verifyBasic(Object component) {
        Checks.checkState("Component not created", component != null);
    }

    public static void verifyRegistered(BaseComponent component) {
        verifyBasic(component);
        Checks.checkState("Component not registered", component.registered);
    }

    public static void verifyInitialized(BaseComponent component) {
        verifyBasic(component);
        Checks.checkState("Component not initialized", component.initialized);
    }

    public static void verifyComponent(BaseComponent component) {
        verifyRegistered(component);
        verifyInitialized(component);
    }

    /**
     * The constructor does not set identity, so this check fails until identity is assigned and
     * registered.
     */
    public final AppIdentity getIdentity() {
        verifyRegistered(identity);
        return identity;
    }

    public final ServiceClient getServiceClient() {
        verifyRegistered(serviceClient);
        return serviceClient;
    }

    /** The stored setting, else true. */
    public final boolean isCollectionEnabled() {
        return persistedState.getPreferences().getBoolean("measurement_enabled", true);
    }

    /** Collection is enabled and the manifest does not deactivate measurement. */
    public final boolean isEnabled() {
        // The manifest flag wins: when it is true, the result is false whatever is stored. When it
        // is false or absent, the stored setting decides, defaulting to true.
        return !Boolean.TRUE.equals(config.getBoolean("firebase_analytics_collection_deactivated")) && isCollectionEnabled();
    }

    public final void verifyAppIds() {
        // AppIdentity's onInitialize returns true, so register() leaves it uninitialized; this
        // check fails until the start task has finished its set-up, and also fails when called off
        // the worker thread.
        scheduler.checkOnWorkerThread();
        verifyInitialized(getIdentity());
    }

    @Override
    public final void prepare() {
        Checks.checkState("The analytics runtime has not started", started);
    }

    @Override
    public final WorkerThread getScheduler() {
        return scheduler;
    }
}
