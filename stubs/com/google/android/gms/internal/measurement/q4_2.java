// Stand-in for the measurement SDK's flags-provider hook.
package com.google.android.gms.internal.measurement;

/**
 * Flags provider; a() gives the one instance.
 */
public final class q4_2 {
    private static q4_2 instance;

    public static synchronized q4_2 a() {
        if (instance == null) {
            instance = new q4_2();
        }
        return instance;
    }
}
