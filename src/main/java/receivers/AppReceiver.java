/*
 * Lets one runtime react to two measurement-service broadcast actions and ignores all other
 * actions.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.analytics.AnalyticsRuntime;
import app.analytics.TriggerFetchTask;

/**
 * Takes the service's broadcasts: TRIGGERS_AVAILABLE fetches trigger URIs, BATCHES_AVAILABLE
 * schedules the upload job at once.
 */
public final class AppReceiver extends BroadcastReceiver {
    public final AnalyticsRuntime runtime;
    public final int kind;

    public AppReceiver(AnalyticsRuntime runtime, int kind) {
        this.runtime = runtime;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Actions are compared by equals on the constant, so a null action matches neither branch.
        String action = intent.getAction();
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(action)) {
            // The trigger fetch runs with the runtime's recorder on a new thread, off the
            // receiver's thread.
            new Thread(new TriggerFetchTask(runtime.recorder, 0)).start();
        } else if ("com.google.android.gms.measurement.BATCHES_AVAILABLE".equals(action)) {
            // A delay of 0 asks the upload mode to schedule the upload job immediately.
            runtime.uploadMode.scheduleRetry(0L);
        }
    }
}
