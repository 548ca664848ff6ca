// Stand-in for the measurement SDK's dynamite service entry point.
package com.google.android.gms.measurement.internal;

import android.os.RemoteException;

import app.analytics.AnalyticsRuntime;
import com.google.android.gms.internal.measurement.d0_2;

/**
 * Service entry point holding the runtime.
 */
public final class AppMeasurementDynamiteService {
    public AnalyticsRuntime runtime;

    public static void callUploadBatchesCallback(AppMeasurementDynamiteService service, d0_2 callback) {
        try {
            callback.a();
        } catch (RemoteException e) {
            service.runtime.log.error.logValue(e, "Failed to call IDynamiteUploadBatchesCallback");
        }
    }
}
