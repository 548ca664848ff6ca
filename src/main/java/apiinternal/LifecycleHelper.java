/*
 * Follows whether one activity is started and shows connection failures on it as a dialog. The
 * constructor registers with the application's lifecycle callbacks, which fire for every activity
 * of the app, so each callback first compares against its own activity. The registration is
 * removed when that activity is destroyed.
 */
package apiinternal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;

/** Shows connection failures on a started activity; it follows its activity's start and stop. */
public final class LifecycleHelper implements Application.ActivityLifecycleCallbacks {
    public final Activity activity;
    public boolean started;

    public LifecycleHelper(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public final Activity getActivity() {
        return activity;
    }

    /** Shows a failure that has no resolution: a dialog that gives its error code. */
    public final void showFailure(int errorCode) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity).setMessage("Connection failed, error code " + errorCode)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public final void onActivityStarted(Activity other) {
        if (other == activity) {
            started = true;
        }
    }

    @Override
    public final void onActivityStopped(Activity other) {
        if (other == activity) {
            started = false;
        }
    }

    @Override
    public final void onActivityDestroyed(Activity other) {
        if (other == activity) {
            // Unregistering here stops the application from holding this helper, and through it
            // the destroyed activity, once that activity has ended.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public final void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityResumed(Activity resumed) {
    }

    @Override
    public final void onActivityPaused(Activity paused) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity saved, Bundle outState) {
    }
}
