// Stand-in for the measurement SDK's dynamite service entry point.
package com.google.android.gms.measurement.internal;

import android.os.RemoteException;

import app.analytics.AnalyticsRuntime;
import com.google.android.gms.internal.measurement.d0_2;

/**
 * Service entry point holding the runtime c.
 */
public final class AppMeasurementDynamiteService {
    public AnalyticsRuntime c;

    public static void $r8$lambda$W3cgi1t5N0SU6fYxM9Fsh5qQfPc(AppMeasurementDynamiteService service, d0_2 callback) {
        try {
            callback.a();
        } catch (RemoteException e) {
            service.c.log.error.logValue(e, "Failed to call IDynamiteUploadBatchesCallback");
        }
    }
}
