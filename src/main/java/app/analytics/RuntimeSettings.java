package app.analytics;

import android.content.Context;

import com.google.android.gms.internal.measurement.j0_2;

/**
 * What a runtime is started with: the app's context, the client version and the init parameters.
 */
public final class RuntimeSettings {
    /**
     * All fields are final, so the settings a runtime starts with never change.
     */
    public final Context context;
    public final long clientVersion;
    public final j0_2 initParams;

    public RuntimeSettings(Context context, long clientVersion, j0_2 initParams) {
        this.context = context;
        this.clientVersion = clientVersion;
        this.initParams = initParams;
    }
}
