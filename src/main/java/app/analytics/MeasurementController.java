/*
 * Holds the worker-thread state shared by activity resume and pause handling. It keeps a
 * main-looper Handler created lazily, a foreground flag, a session tracker, a timeout tracker and
 * an m2_2 whose y field is set to this controller. updateSession forwards to the session tracker.
 * ensureHandler must have run before anything posts to handler.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.measurement.m2_2;

import session.SessionTracker;
import tracking.TimeoutTracker;

public final class MeasurementController extends BaseComponent {
    public final m2_2 activityTimer;
    public Handler handler;
    /**
     * Starts true, so a new controller counts as foreground until resume handling clears it.
     */
    public boolean isForeground = true;
    public final TimeoutTracker timeoutTracker = new TimeoutTracker(8, this);
    public final SessionTracker sessionState = new SessionTracker(this);

    public MeasurementController(AnalyticsRuntime service) {
        super(service);
        m2_2 timer = new m2_2();
        timer.y = this;
        this.activityTimer = timer;
    }

    @Override // analytics.BaseComponent
    public final boolean onInitialize() {
        return false;
    }

    public final void updateSession(long time, boolean firstFlag, boolean secondFlag) {
        SessionTracker tracker = this.sessionState;
        tracker.update(time, firstFlag, secondFlag);
    }

    public final void ensureHandler() {
        checkOnWorkerThread();
        // The handler is created only on the first call; later calls reuse it.
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
    }
}
