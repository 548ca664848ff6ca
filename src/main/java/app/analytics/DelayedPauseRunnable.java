package app.analytics;

import com.google.android.gms.internal.measurement.m2_2;

/**
 * Posted on the main looper when an activity pauses; if no resume removes it first, it records on
 * the worker thread that the app went to the background.
 */
public final class DelayedPauseRunnable implements Runnable {
    public final m2_2 timer;
    public final long postedAt;
    public final long pausedAt;

    public DelayedPauseRunnable(m2_2 timer, long postedAt, long pausedAt) {
        this.timer = timer;
        this.postedAt = postedAt;
        this.pausedAt = pausedAt;
    }

    @Override
    public final void run() {
        // timer.y must hold the MeasurementController, or this cast throws.
        MeasurementController controller = (MeasurementController) timer.y;
        // This runs on the main looper; the state changes are moved to the worker thread.
        controller.getScheduler().post(() -> {
            controller.getLog().verbose.logValue(pausedAt, "App went to the background, pause time");
            controller.getPrefs().inBackground.set(true);
            controller.isForeground = true;
            // The session's last activity is the pause, not the last resume.
            controller.getPrefs().sessionTimestamp.set(postedAt);
            // Runs after the pause time is stored as the session timestamp.
            controller.sessionState.update(pausedAt, false, false);
        });
    }
}
