package session;

import android.os.Bundle;

import app.analytics.DelayedTask;
import app.analytics.MeasurementController;

/**
 * Measures the user's engagement (elapsed realtime) in the current session and reports it as
 * user_engagement events; the timeout task reports it after an hour without a report.
 */
public final class SessionTracker {
    /**
     * One hour, in milliseconds.
     */
    private static final long TIMEOUT_MILLIS = 3600000L;
    public final MeasurementController owner;
    public final DelayedTask timeoutTask;
    public long startTime;
    public long lastUpdateTime;

    public SessionTracker(MeasurementController owner) {
        this.owner = owner;
        this.timeoutTask = new DelayedTask(this, owner.runtime, 0);
    }

    public final void start() {
        owner.checkOnWorkerThread();
        // Elapsed realtime, so changes to the wall clock do not distort engagement durations.
        startTime = owner.getClock().elapsedRealtime();
        lastUpdateTime = startTime;
        timeoutTask.schedule(TIMEOUT_MILLIS);
    }

    /**
     * Reports the engagement since the last update (under a second only when forced) and restarts
     * the timeout when asked; returns whether it reported.
     */
    public final boolean update(long now, boolean force, boolean restart) {
        owner.checkOnWorkerThread();
        long engaged = now - lastUpdateTime;
        // An unforced call 400 ms after the last update reports nothing and keeps lastUpdateTime,
        // so that time counts toward the next report.
        if (!force && engaged < 1000L) {
            return false;
        }
        lastUpdateTime = now;
        Bundle params = new Bundle();
        params.putLong("engagement_time_msec", engaged);
        // The event carries wall time, while its duration comes from elapsed realtime.
        owner.triggerUriRegistrar().logEvent("auto", "user_engagement", params, owner.getClock().currentTimeMillis());
        // The hour restarts from this report, or stays off unless restart is set.
        timeoutTask.cancel();
        if (restart) {
            timeoutTask.schedule(TIMEOUT_MILLIS);
        }
        return true;
    }
}
