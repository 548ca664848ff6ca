package results;

import android.app.PendingIntent;

/** A connection result: error code (0 = success), resolution. */
public final class ConnectionOutcome {
    public final int errorCode;
    /**
     * Set after construction; null when no resolution is attached.
     */
    public PendingIntent resolution;

    public ConnectionOutcome(int errorCode) {
        this.errorCode = errorCode;
    }
}
