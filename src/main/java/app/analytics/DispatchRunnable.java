/*
 * Carries up to three loosely typed arguments and a timestamp into a Runnable whose job is picked
 * by taskType. Type 0 updates an UploadEngine's active-screen state: a null name clears
 * activeScreen only when no owner is set or the owner equals the key, while a non-null name builds
 * a ScreenInfo and stores it with the new owner in every case. Type 1 forwards to
 * EventRecorder.recordProperty. Any other type strips screen_name and screen_class from the bundle
 * and reports a screen_view change to a ScreenTracker.
 */
package app.analytics;

import android.os.Bundle;

public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final Object firstArg;
    public final Object owner;
    public final Object secondArg;
    public final int taskType;
    public final long timestamp;

    public DispatchRunnable(Object target, Object firstArg, Object secondArg, Object owner, long timestamp, int taskType) {
        this.taskType = taskType;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.owner = owner;
        this.timestamp = timestamp;
        this.target = target;
    }

    @Override
    public final void run() {
        ScreenInfo screenRecord;
        Object ownerArg = this.owner;
        Object second = this.secondArg;
        Object first = this.firstArg;
        Object target = this.target;
        switch (this.taskType) {
            case 0:
                String name = (String) first;
                if (name == null) {
                    UploadEngine manager = ((MeasurementServiceBinder) target).manager;
                    String key = (String) second;
                    manager.getScheduler().checkOnWorkerThread();
                    String current = manager.activeScreenOwner;
                    // Example: owner "a" with key "b" leaves both fields untouched; owner null or
                    // "b" sets the owner to "b" and clears activeScreen.
                    if (current == null || current.equals(key)) {
                        manager.activeScreenOwner = key;
                        manager.activeScreen = null;
                        return;
                    }
                    return;
                }
                String label = (String) ownerArg;
                // ownerArg supplies the label here and firstArg the name.
                screenRecord = new ScreenInfo(this.timestamp, label, name);
                UploadEngine manager2 = ((MeasurementServiceBinder) target).manager;
                String key2 = (String) second;
                manager2.getScheduler().checkOnWorkerThread();
                String current2 = manager2.activeScreenOwner;
                if (current2 != null) {
                    current2.equals(key2);
                }
                manager2.activeScreenOwner = key2;
                manager2.activeScreen = screenRecord;
                return;
            case 1:
                ((EventRecorder) target).recordProperty((String) first, (String) second, ownerArg, this.timestamp);
                return;
            default:
                ScreenTracker tracker = (ScreenTracker) target;
                Bundle bundle = (Bundle) first;
                ScreenInfo firstScreen = (ScreenInfo) second;
                ScreenInfo secondScreen = (ScreenInfo) ownerArg;
                // A null bundle goes straight to buildEventParams. Removing the two keys keeps
                // them out of the screen_view parameters.
                if (bundle != null) {
                    bundle.remove("screen_name");
                    bundle.remove("screen_class");
                }
                tracker.onScreenChanged(firstScreen, secondScreen, this.timestamp, true, tracker.getUtils().buildEventParams("screen_view", bundle, null, false));
                return;
        }
    }
}
