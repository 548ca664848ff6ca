package threads;

import android.os.Looper;

/**
 * Tells which thread the caller runs on.
 */
public final class ThreadChecks {
    public static boolean isMainThread() {
        // myLooper is null on threads without a looper, which gives false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
