package tracking;

import app.analytics.MeasurementController;
import app.analytics.PersistedState;

/**
 * Starts a new session when the stored one has timed out, and marks the session active.
 */
public final class TimeoutTracker {
    public final MeasurementController owner;

    /**
     * kind is not kept.
     */
    public TimeoutTracker(int kind, MeasurementController owner) {
        this.owner = owner;
    }

    /** A new session id (wall time in seconds) when the session expired or one is forced. */
    public final void checkTimeout(long wallMillis, boolean force) {
        owner.checkOnWorkerThread();
        PersistedState state = owner.getPrefs();
        if (force || state.isSessionExpired(wallMillis)) {
            // The id is in seconds; wallMillis 5000 gives 5.
            state.sessionId.set(wallMillis / 1000);
            owner.getLog().verbose.logValue(wallMillis / 1000, "New session started, id");
        }
        // Updated on every call, so each check pushes the expiry point forward.
        state.sessionTimestamp.set(wallMillis);
    }
}
