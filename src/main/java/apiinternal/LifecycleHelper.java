package apiinternal;

import android.app.Activity;

import results.ConnectionOutcome;

/** Shows connection failures on a started activity. */
public final class LifecycleHelper {
    public final Activity activity;
    public boolean started;
    public ConnectionOutcome failure;
    public int failingClientId;

    public LifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void recordFailure(ConnectionOutcome outcome, int clientId) {
        failure = outcome;
        failingClientId = clientId;
    }
}
