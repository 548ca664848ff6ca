// Stand-in for the outside compat helper that gives the app's data directory.
package m3;

import android.content.Context;

import java.io.File;

/** Context helpers. */
public final class d_2 {
    public static File dataDir(Context context) {
        return context.getDataDir();
    }
}
