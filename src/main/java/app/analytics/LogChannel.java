package app.analytics;

import android.util.Log;

/**
 * One level of the runtime's log, written under the tag "FA".
 */
public final class LogChannel {
    public final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public final void log(String message) {
        // Every level shares the tag "FA". Only the priority tells the channels apart.
        Log.println(priority, "FA", message);
    }

    public final void logValue(Object value, String message) {
        // Written as "message: value", with null printed as "null".
        log(message + ": " + value);
    }

    public final void logValues(Object first, Object second, String message) {
        log(message + ": " + first + ", " + second);
    }
}
