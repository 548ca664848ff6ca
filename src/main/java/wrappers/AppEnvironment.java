/*
 * Tells whether the app runs as an instant app.
 */
package wrappers;

import android.content.Context;
import android.os.Build;

/** How the app is installed. */
public final class AppEnvironment {
    public final Context context;

    private AppEnvironment(Context context) {
        this.context = context;
    }

    public static AppEnvironment of(Context context) {
        return new AppEnvironment(context);
    }

    public final boolean isRestricted() {
        // isInstantApp exists only from API 26 (O), so earlier releases report false without
        // calling it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }
}
