package app.analytics;

import android.os.Bundle;

import app.dispatch.OpcodeRunnable;

/**
 * Reports screen changes: a screen_view event and the new current screen (OpcodeRunnable case 24)
 * go to the service.
 */
public final class ScreenTracker extends BaseComponent {
    public ScreenTracker(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public final boolean onInitialize() {
        return false;
    }

    /** current may be null (no screen); the event is logged only for a screen and when asked. */
    public final void onScreenChanged(ScreenInfo current, ScreenInfo previous, long millis, boolean logEvent, Bundle params) {
        checkOnWorkerThread();
        if (logEvent && current != null) {
            // A null params gets a fresh Bundle; a given params bundle is filled in place, so the
            // caller's bundle gains the screen keys.
            Bundle event = params == null ? new Bundle() : params;
            event.putString("screen_name", current.screenName);
            event.putString("screen_class", current.screenClass);
            event.putLong("screen_id", current.screenId);
            if (previous != null) {
                event.putString("previous_screen_name", previous.screenName);
                event.putString("previous_screen_class", previous.screenClass);
            }
            triggerUriRegistrar().logEvent("auto", "screen_view", event, millis);
        }
        ServiceClient client = getServiceClient();
        // The current-screen update is enqueued even when no event is logged, and with current
        // null.
        client.enqueue(new OpcodeRunnable(client, current, 24));
    }
}
