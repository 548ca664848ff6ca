// Stand-in for the measurement SDK's class holding a shared run counter.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the shared counter that CounterIncrementRunnable adds to.
 */
public final class s2_2 {
    public static final AtomicInteger count = new AtomicInteger();
}
