package clock;

import android.os.SystemClock;

/**
 * The runtime's clock: wall time and time since boot from the system.
 */
public final class SystemClockSource {
    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Time since boot is not changed by wall-clock adjustments, so it suits intervals.
     */
    public final long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
