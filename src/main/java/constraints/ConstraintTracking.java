package constraints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import coroutines.JobHandle;
import foreground.ForegroundDispatcher;
import model.WorkSpecEntry;

import java.util.concurrent.Executor;

/** Tracks the work constraint "charging" from the battery broadcast. */
public final class ConstraintTracking {
    /** Reports the spec's state now and on each change until the job is cancelled. */
    public static JobHandle listen(Context tracker, WorkSpecEntry spec, Executor dispatcher, ForegroundDispatcher listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_PLUGGED is 0 on battery and a plug type otherwise, so any plug counts as
                // charging.
                boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                // The listener runs on the dispatcher, not on the thread that delivers the
                // broadcast.
                dispatcher.execute(() -> listener.onConstraintsState(spec, charging));
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once,
        // giving the first report.
        tracker.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Cancelling unregisters the receiver. A second cancel makes unregisterReceiver throw
        // IllegalArgumentException.
        return () -> tracker.unregisterReceiver(receiver);
    }
}
