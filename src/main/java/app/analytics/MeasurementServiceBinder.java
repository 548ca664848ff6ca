/*
 * Implements the measurement service inside the process by running each call on the engine's
 * scheduler thread. Calls without a result go through post, while getAppInstanceId, getTriggerUris
 * and resetAppInstanceId go through call and return its result. call wraps any exception as a
 * RemoteException, so callers see the failure type of a remote service.
 */
package app.analytics;

import android.os.Bundle;
import android.os.RemoteException;

import app.dispatch.OpcodeRunnable;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The measurement service in this process: hands each call to its engine on the worker thread.
 */
public final class MeasurementServiceBinder implements MeasurementService {
    public final UploadEngine manager;

    public MeasurementServiceBinder(UploadEngine manager) {
        this.manager = manager;
    }

    /** Runs the call at once on the worker thread, so it keeps its place among the calls made there. */
    private void post(Runnable runnable) throws RemoteException {
        OpcodeRunnable task = new OpcodeRunnable(manager, runnable);
        // On the scheduler thread itself, the task goes through call, so an exception it throws
        // surfaces here as a RemoteException; from any other thread it is handed to the
        // scheduler's post.
        if (Thread.currentThread() == manager.getScheduler()) {
            call(Executors.callable(task));
        } else {
            manager.getScheduler().post(task);
        }
    }

    private <T> T call(Callable<T> callable) throws RemoteException {
        try {
            return manager.getScheduler().call(callable);
        } catch (Exception e) {
            // The original exception is kept as the cause of the RemoteException.
            throw (RemoteException) new RemoteException().initCause(e);
        }
    }

    @Override
    public final void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName)
            throws RemoteException {
        // The arguments are reordered for DispatchRunnable: name, package, class, then the screen
        // id.
        post(new DispatchRunnable(this, screenName, packageName, screenClass, screenId, 0));
    }

    @Override
    public final void logEvent(EventRecord event, AppMetadata app) throws RemoteException {
        post(() -> manager.storeEvent(event, app));
    }

    @Override
    public final void setUserProperty(PropertyRecord property, AppMetadata app) throws RemoteException {
        // Only the property record travels with this task; the app metadata is not passed in.
        post(new OpcodeRunnable(this, property, 17));
    }

    @Override
    public final void setDefaultEventParameters(Bundle params, AppMetadata app) throws RemoteException {
        post(() -> new ClientCallable(this, app, params, 0).call());
    }

    @Override
    public final void setConsent(AppMetadata app) throws RemoteException {
        post(() -> manager.loadAppInfo(app));
    }

    @Override
    public final String getAppInstanceId(AppMetadata app) throws RemoteException {
        // Waits for the scheduler's result and casts it to String.
        return (String) call(new ResultCallable(manager, app, 2));
    }

    @Override
    public final List<UserAttribute> getTriggerUris(AppMetadata app) throws RemoteException {
        return call(() -> {
            // ensureReady is called on the scheduler thread before the database is read.
            manager.ensureReady();
            return manager.database.queryTriggerUris(app.appId);
        });
    }

    @Override
    public final void resetAppInstanceId(AppMetadata app) throws RemoteException {
        // Executors.callable turns the reset into a Callable that returns null, so it runs through
        // call and a failure comes back as a RemoteException.
        call(Executors.callable(() -> manager.database.resetAppInstanceId(app.appId)));
    }
}
