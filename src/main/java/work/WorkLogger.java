/*
 * A single shared logger that checks a mutable minimum level before writing to android.util.Log.
 */
package work;

import android.util.Log;

/** Writes work messages at level (a Log level) or above to Log. */
public final class WorkLogger {
    private static final WorkLogger INSTANCE = new WorkLogger();
    /**
     * With the default DEBUG, both debug and error messages are written. Raising level to ERROR
     * silences debug messages only.
     */
    public int level = Log.DEBUG;

    public static WorkLogger get() {
        return INSTANCE;
    }

    public final void debug(String tag, String message) {
        if (level <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public final void error(String tag, String message) {
        errorWithCause(tag, message, null);
    }

    public final void errorWithCause(String tag, String message, Throwable cause) {
        if (level <= Log.ERROR) {
            Log.e(tag, message, cause);
        }
    }
}
