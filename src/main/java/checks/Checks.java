/*
 * Guard helpers that return the checked value so it can be used inline, or throw.
 */
package checks;

import android.text.TextUtils;

/**
 * Argument and state checks that fail with the standard exceptions.
 */
public final class Checks {
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static String checkNotEmpty(String value) {
        // Both null and "" fail with IllegalArgumentException.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    /**
     * The message is used only when expression is false.
     */
    public static void checkState(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
