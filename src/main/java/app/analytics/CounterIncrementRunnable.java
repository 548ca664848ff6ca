package app.analytics;

import com.google.android.gms.internal.measurement.s2_2;

/**
 * Increments the shared s2_2.count counter atomically when run.
 */
public final class CounterIncrementRunnable implements Runnable {
    @Override
    public final void run() {
        s2_2.count.incrementAndGet();
    }
}
