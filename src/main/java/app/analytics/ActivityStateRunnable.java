/*
 * Runs activity resume and pause handling on a MeasurementController's worker thread, picked by
 * taskType: 0 means resumed and any other value means paused. On resume it may restart the session
 * clock, cancels the pending pause task kept in activityTimer.x, clears the background state and
 * may run the timeout check. On pause it posts a new DelayedPauseRunnable to the main-looper
 * handler with a two-second delay and stores it in activityTimer.x, so a resume inside that delay
 * can remove it before it runs. Both branches call ensureHandler first because both use
 * controller.handler.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.m2_2;

import session.SessionTracker;
import tracking.TimeoutTracker;

public final class ActivityStateRunnable implements Runnable {
    public final int taskType;
    public final MeasurementController controller;
    public final long timestamp;

    public ActivityStateRunnable(MeasurementController controller, long timestamp, int taskType) {
        this.taskType = taskType;
        this.timestamp = timestamp;
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskType) {
            case 0:
                controller.checkOnWorkerThread();
                controller.ensureHandler();
                controller.getLog().verbose.logValue(Long.valueOf(this.timestamp), "Activity resumed, time");
                boolean foregroundCheck = controller.getConfig().isEnabled(null, Flags.FOREGROUND_SESSION_CHECK);
                SessionTracker sessionTracker = controller.sessionState;
                // The FOREGROUND_SESSION_CHECK flag picks which state is read, isForeground or the
                // stored inBackground. This test must run before both are reset further down;
                // otherwise only isSessionTrackingEnabled would decide it.
                if (foregroundCheck
                        ? controller.getConfig().isSessionTrackingEnabled() || controller.isForeground
                        : controller.getConfig().isSessionTrackingEnabled() || controller.getPrefs().inBackground.get()) {
                    ((MeasurementController) sessionTracker.owner).checkOnWorkerThread();
                    ((DelayedRunnable) sessionTracker.timeoutTask).cancel();
                    // Start and last-update times both take the resume timestamp once the timeout
                    // task is cancelled, so the session counts from this moment.
                    sessionTracker.startTime = this.timestamp;
                    sessionTracker.lastUpdateTime = this.timestamp;
                }
                m2_2 timer = controller.activityTimer;
                MeasurementController timerOwner = (MeasurementController) timer.y;
                timerOwner.checkOnWorkerThread();
                DelayedPauseRunnable pendingPause = (DelayedPauseRunnable) timer.x;
                // timer.x stays null until the first pause has run. Removing the callback stops a
                // pause posted within the last two seconds from running, and does nothing if that
                // pause already ran.
                if (pendingPause != null) {
                    timerOwner.handler.removeCallbacks(pendingPause);
                }
                timerOwner.getPrefs().inBackground.set(false);
                timerOwner.isForeground = false;
                if (timerOwner.getConfig().isEnabled(null, Flags.FOREGROUND_TRIGGER_URI_RETRY) && timerOwner.triggerUriRegistrar().retryPending) {
                    timerOwner.getLog().verbose.log("Retrying trigger URI registration in foreground");
                    timerOwner.triggerUriRegistrar().registerTriggerUris();
                }
                TimeoutTracker tracker = controller.timeoutTracker;
                MeasurementController trackerOwner = (MeasurementController) tracker.owner;
                trackerOwner.checkOnWorkerThread();
                AnalyticsRuntime runtime = trackerOwner.runtime;
                // The timeout check uses the current wall-clock time, not this.timestamp, and is
                // skipped when the runtime is not enabled.
                if (runtime.isEnabled()) {
                    tracker.checkTimeout(System.currentTimeMillis(), false);
                    return;
                }
                return;
            default:
                controller.checkOnWorkerThread();
                controller.ensureHandler();
                controller.getLog().verbose.logValue(Long.valueOf(this.timestamp), "Activity paused, time");
                m2_2 pauseTimer = controller.activityTimer;
                long pausedAt = this.timestamp;
                MeasurementController pauseOwner = (MeasurementController) pauseTimer.y;
                long currentTimeMillis = System.currentTimeMillis();
                DelayedPauseRunnable pauseRunnable = new DelayedPauseRunnable(pauseTimer, currentTimeMillis, pausedAt);
                pauseTimer.x = pauseRunnable;
                // The runnable gets both the current wall-clock time and the pause timestamp. Work
                // waits 2000 ms, so a quick resume can cancel it.
                pauseOwner.handler.postDelayed(pauseRunnable, 2000);
                if (controller.getConfig().isSessionTrackingEnabled()) {
                    ((DelayedRunnable) controller.sessionState.timeoutTask).cancel();
                    return;
                }
                return;
        }
    }
}
