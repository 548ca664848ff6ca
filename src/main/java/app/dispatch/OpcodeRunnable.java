/*
 * Runs one of many unrelated tasks: run() switches on an opcode fixed at construction and casts
 * the untyped payload and target fields to the types that branch expects. The branches cover an
 * overflow menu popup, starting and finishing background work and its foreground notification, a
 * messenger IPC connection and its request timeouts, API client connection and sign-in results,
 * the startup of an analytics runtime and of its upload engine, and many smaller analytics
 * updates. Opcodes 11 and 13 share state on the connection callbacks: 11 sets the ready flag and
 * 13 stores the account accessor and scopes, and whichever runs second with both in place requests
 * the remote service. Many analytics branches check that they are on the worker thread before
 * touching shared components.
 */
package app.dispatch;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.internal.measurement.c0_2;
import com.google.android.gms.internal.measurement.d0_2;
import com.google.android.gms.internal.measurement.j0_2;
import com.google.android.gms.internal.measurement.m2_2;
import com.google.android.gms.internal.measurement.q4_2;
import com.google.android.gms.internal.measurement.y2_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import api.ApiClient;
import apiinternal.ClientHandler;
import apiinternal.ConnectionCallbacks;
import apiinternal.FailedConnection;
import apiinternal.LifecycleHelper;
import apiinternal.ListenerHolder;
import apiinternal.ListenerNotifier;
import apiinternal.SignInHandler;
import app.analytics.AnalyticsRuntime;
import app.analytics.AppIdentity;
import app.analytics.AppMetadata;
import app.analytics.AuditLog;
import app.analytics.BaseComponent;
import app.analytics.ComponentHost;
import app.analytics.ConfigBridge;
import app.analytics.ConfigStore;
import app.analytics.ConsentFlags;
import app.analytics.ConsentState;
import app.analytics.ConsentType;
import app.analytics.ConsentUploadTask;
import app.analytics.ConsentValue;
import app.analytics.DelayedRunnable;
import app.analytics.DelayedRunner;
import app.analytics.DmaConsent;
import app.analytics.EnvironmentInfo;
import app.analytics.EventRecorder;
import app.analytics.FlagDef;
import app.analytics.Flags;
import app.analytics.JobServiceCallback;
import app.analytics.LocalDatabase;
import app.analytics.LocalStore;
import app.analytics.LogChannel;
import app.analytics.LogSink;
import app.analytics.LongPreference;
import app.analytics.MeasurementController;
import app.analytics.MeasurementService;
import app.analytics.MeasurementServiceBinder;
import app.analytics.MeasurementUtils;
import app.analytics.NetworkClient;
import app.analytics.NetworkObserver;
import app.analytics.PersistedState;
import app.analytics.PropertyRecord;
import app.analytics.ReportPolicy;
import app.analytics.RequestTask;
import app.analytics.RuntimeSettings;
import app.analytics.ScreenInfo;
import app.analytics.ServiceClient;
import app.analytics.ServiceConnectionHandler;
import app.analytics.TriggerFetchTask;
import app.analytics.UploadEngine;
import app.analytics.UploadMode;
import app.analytics.UploadPolicy;
import app.analytics.UploadState;
import app.analytics.UserAttribute;
import app.analytics.WorkerThread;
import checks.Checks;
import commoninternal.AccountAccessor;
import commoninternal.AccountAccessorProxy;
import commoninternal.ResolveAccountResponse;
import compat.ReceiverRegistrar;
import constraints.ConstraintTracking;
import coroutines.JobHandle;
import foreground.ForegroundDispatcher;
import futures.CancelledMarker;
import futures.ResultFuture;
import ipc.IpcConnection;
import ipc.PendingRequest;
import ipc.QueueDrainer;
import ipcerrors.IpcRequestException;
import jobservice.JobCallbackHolder;
import listenable.ListenableResult;
import menu.MenuModel;
import menu.PopupHelper;
import menucallback.MenuCallback;
import model.MessengerHandle;
import model.WorkSpecEntry;
import prefs.StringPreference;
import receivers.AppReceiver;
import results.ConnectionOutcome;
import scheduling.DelayedScheduler;
import signinresult.SignInResponse;
import specs.SpecKeys;
import threads.ThreadChecks;
import work.ForegroundState;
import work.ForegroundUpdater;
import work.WorkLogger;
import work.WorkResult;
import workimpl.WorkerRunner;
import workutils.ForegroundTask;
import workutils.ForegroundUpdateTask;
import workutils.ForegroundUpdaterImpl;
import workutils.SerialQueue;
import wrappers.AppEnvironment;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Runs one of several unrelated tasks, selected by the opcode given at construction. */
public final class OpcodeRunnable implements Runnable {
    /**
     * Selects the branch in run(). Opcodes 0 and 2 through 28 have their own case or helper. Any
     * other value, such as 1, falls to the default branch, which starts an UploadEngine.
     */
    public final int opcode;
    /**
     * Untyped argument whose real type depends on the opcode. A payload that does not match its
     * opcode fails with ClassCastException only when run() executes, not at construction.
     */
    public final Object payload;
    /**
     * Second untyped argument, cast per opcode like payload. In some branches it is a future to
     * wait on or a plain string used only in log messages.
     */
    public final Object target;

    /**
     * Fixes opcode 28. The runnable is queued on the engine and the queue is drained when this
     * task runs.
     */
    public OpcodeRunnable(UploadEngine engine, Runnable runnable) {
        this.opcode = 28;
        this.target = engine;
        this.payload = runnable;
    }

    /**
     * Takes payload before target. The four-argument constructor takes them in the opposite order,
     * so a caller that swaps the two gets casts that fail in run().
     */
    public OpcodeRunnable(Object payload, Object target, int opcode) {
        this.opcode = opcode;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Takes target before payload, the reverse of the three-argument constructor.
     */
    public OpcodeRunnable(Object target, Object payload, int opcode, int variant) {
        this.opcode = opcode;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Opcode 2. Throws and catches at once, so the target ResultFuture completes with an
     * IllegalStateException that carries a stack trace, instead of running any work.
     */
    private void failExpedited() {
        try {
            throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for \n `getForegroundInfo()`");
        } catch (Throwable th) {
            ((ResultFuture) this.target).setException(th);
        }
    }

    /**
     * Opcode 0. The menu's callback, if both are present, is told the menu mode changed. The
     * overflow popup is then opened only if the presenter's menu view is attached to a window.
     * postedOpenRunnable is cleared on every path, including when nothing is shown.
     */
    private void finishBinding() {
        MenuModel menu = ((MenuPresenter) this.payload).menu;
        if (menu != null) {
            MenuCallback callback = menu.callback;
            if (callback != null) {
                callback.onMenuModeChange();
            }
        }
        View view = ((MenuPresenter) this.payload).menuView;
        // A null window token means the view is not attached to a window. In that case the popup
        // step is skipped, but the presenter's posted runnable is still cleared below.
        if (view != null && view.getWindowToken() != null) {
            PopupHelper popup = (OverflowPopup) this.target;
            if (!popup.isShowing()) {
                // A popup that is not showing and has no anchor view is left closed. The
                // presenter's overflowPopup is left unchanged in that case.
                if (popup.anchorView != null) {
                    popup.showPopup(0, 0, false, false);
                    ((MenuPresenter) this.payload).overflowPopup = (OverflowPopup) this.target;
                }
            } else {
                ((MenuPresenter) this.payload).overflowPopup = (OverflowPopup) this.target;
            }
        }
        ((MenuPresenter) this.payload).postedOpenRunnable = null;
    }

    /**
     * Opcode 9. Every change to the connection happens while holding its monitor, the same lock
     * the timeout branch (opcode 10) takes. A null binder, or a RemoteException while wrapping it,
     * fails the connection and leaves the state unchanged.
     */
    private final void onServiceConnected() {
        IpcConnection connection = (IpcConnection) this.target;
        IBinder binder = (IBinder) this.payload;
        synchronized (connection) {
            if (binder == null) {
                connection.fail("Null service connection", 0);
            } else {
                try {
                    connection.messenger = new MessengerHandle(binder);
                } catch (RemoteException e) {
                    connection.fail(e.getMessage(), 0);
                    // The return skips the state change, so a connection that failed while being
                    // wrapped never reaches state 2 or drains its queue.
                    return;
                }
                // The new state and the queue-drain submission both happen under the same lock, so
                // the drainer is only queued after both messenger and state are set.
                connection.state = 2;
                ((ScheduledExecutorService) connection.client.executor).execute(new QueueDrainer(connection, 0));
            }
        }
    }

    /**
     * Opcode 6. Target is a work spec id. An unknown id, or a spec without constraints, does
     * nothing. Otherwise the spec and its constraint-listening job are stored under the same key,
     * inside the dispatcher lock, so the two maps stay in step.
     */
    private void registerWork() {
        String workSpecId = (String) this.target;
        WorkSpecEntry spec = ((ForegroundDispatcher) this.payload).workManager.processor.getRunningWorkSpec(workSpecId);
        if (spec != null && spec.hasConstraints()) {
            synchronized (((ForegroundDispatcher) this.payload).lock) {
                ((ForegroundDispatcher) this.payload).trackedSpecs.put(SpecKeys.keyOf(spec), spec);
                ForegroundDispatcher dispatcher = (ForegroundDispatcher) this.payload;
                // Starts listening to the spec's constraints on the task executor's dispatcher,
                // with the dispatcher itself as the callback. The returned job is kept so it can
                // be found by the spec key.
                JobHandle job = ConstraintTracking.listen(dispatcher.constraintsTracker, spec, dispatcher.taskExecutor.dispatcher, dispatcher);
                ((ForegroundDispatcher) this.payload).trackerJobs.put(SpecKeys.keyOf(spec), job);
            }
        }
    }

    /**
     * Opcode 7. The finally block asks the queue to schedule its next task even when the payload
     * throws. The exception still propagates out of run() after that.
     */
    private void runAndRelease() {
        try {
            ((Runnable) this.payload).run();
        } finally {
            SerialQueue queue = (SerialQueue) this.target;
            synchronized (queue.lock) {
                queue.scheduleNext();
            }
        }
    }

    /**
     * Opcode 3. If the runner's result future already holds the cancelled marker, the worker is
     * never started.
     */
    private void startWork() {
        if (((WorkerRunner) this.payload).resultFuture.value instanceof CancelledMarker) {
            return;
        }
        try {
            ((ListenableResult) this.target).get();
            WorkLogger.get().debug(WorkerRunner.TAG, "Starting work for " + ((WorkerRunner) this.payload).workSpec.workerClassName);
            WorkerRunner runner = (WorkerRunner) this.payload;
            // Chains the worker's own future into the runner's result future, so the runner's
            // result completes when the worker's does.
            runner.resultFuture.setFuture(runner.worker.startWork());
        } catch (Throwable th) {
            ((WorkerRunner) this.payload).resultFuture.setException(th);
        }
    }

    /**
     * Opcode 4. Reads the finished result and records it on the runner. Target is only a name used
     * in log text. onWorkFinished runs in the finally block, so it is called whether the work
     * succeeded, returned null, was cancelled or threw.
     */
    private void awaitResult() {
        try {
            WorkResult result = (WorkResult) ((WorkerRunner) this.payload).resultFuture.get();
            // A null result is logged as an error and runner.result is left as it was, not
            // overwritten.
            if (result == null) {
                WorkLogger.get().error(WorkerRunner.TAG, ((WorkerRunner) this.payload).workSpec.workerClassName + " returned a null result. Treating it as a failure.");
            } else {
                WorkLogger.get().debug(WorkerRunner.TAG, ((WorkerRunner) this.payload).workSpec.workerClassName + " returned a " + result + ".");
                ((WorkerRunner) this.payload).result = result;
            }
        } catch (CancellationException e) {
            WorkLogger logger = WorkLogger.get();
            String message = (String) this.target + " was cancelled";
            // Cancellation is logged only when the logger's level is INFO or more verbose.
            // Example: a level of Log.DEBUG (3) logs it, a level of Log.WARN (5) does not.
            if (logger.level <= Log.INFO) {
                Log.i(WorkerRunner.TAG, message, e);
            }
        } catch (InterruptedException | ExecutionException e2) {
            WorkLogger.get().errorWithCause(WorkerRunner.TAG, (String) this.target + " failed because it threw an exception/error", e2);
        } finally {
            ((WorkerRunner) this.payload).onWorkFinished();
        }
    }

    /**
     * Opcode 8. Returns early if the task's future was already cancelled. Otherwise it waits for
     * the target future, then updates the notification through the updater. Any failure, including
     * the casts inside the try, completes the task's future with that Throwable.
     */
    private void updateForeground() {
        if (((ForegroundTask) this.payload).future.value instanceof CancelledMarker) {
            return;
        }
        try {
            ForegroundState state = (ForegroundState) ((ResultFuture) this.target).get();
            if (state != null) {
                WorkLogger.get().debug(ForegroundTask.TAG, "Updating notification for " + ((ForegroundTask) this.payload).workSpec.workerClassName);
                ForegroundTask task = (ForegroundTask) this.payload;
                ResultFuture future = task.future;
                ForegroundUpdater updater = task.foregroundUpdater;
                Context context = task.context;
                UUID id = task.worker.parameters.id;
                // The updater must be a ForegroundUpdaterImpl. Any other type throws
                // ClassCastException here, which the catch below turns into a failed task future.
                ForegroundUpdaterImpl updaterImpl = (ForegroundUpdaterImpl) updater;
                ResultFuture updateFuture = new ResultFuture();
                updaterImpl.taskExecutor.execute(new ForegroundUpdateTask(updaterImpl, updateFuture, id, state, context, 0));
                // The task future now completes only when the submitted ForegroundUpdateTask
                // completes updateFuture.
                future.setFuture(updateFuture);
                return;
            }
            // Reached only when the target produced a null ForegroundState. The catch below
            // delivers this exception to the task's future.
            throw new IllegalStateException("Worker was marked important (" + ((ForegroundTask) this.payload).workSpec.workerClassName + ") but did not provide ForegroundInfo");
        } catch (Throwable th) {
            ((ForegroundTask) this.payload).future.setException(th);
        }
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                finishBinding();
                return;
            case 2:
                failExpedited();
                return;
            case 3:
                startWork();
                return;
            case 4:
                awaitResult();
                return;
            case 5:
                // Opcode 5. Target is the WorkSpecEntry and payload the DelayedScheduler. The spec
                // is passed straight to the wrapped scheduler.
                WorkLogger.get().debug(DelayedScheduler.TAG, "Scheduling work " + ((WorkSpecEntry) this.target).id);
                ((DelayedScheduler) this.payload).scheduler.schedule((WorkSpecEntry) this.target);
                return;
            case 6:
                registerWork();
                return;
            case 7:
                runAndRelease();
                return;
            case 8:
                updateForeground();
                return;
            case 9:
                onServiceConnected();
                return;
            // Opcode 10, a request timeout. Nothing happens if the request id is no longer
            // pending, for example because it was already answered and removed. Otherwise it is
            // removed, failed with a timeout exception, and the connection may unbind if nothing
            // else is pending.
            case 10: {
                IpcConnection connection = (IpcConnection) this.target;
                int requestId = ((PendingRequest) this.payload).requestId;
                synchronized (connection) {
                    PendingRequest request = (PendingRequest) connection.pendingRequests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        // The entry is removed before fail() is called, so any later lookup of the
                        // same id under this lock finds nothing.
                        connection.pendingRequests.remove(requestId);
                        request.fail(new IpcRequestException("Timed out waiting for response", null));
                        connection.unbindIfIdle();
                    }
                }
                return;
            }
            // Opcode 11. Payload holds the connection callbacks and target the connection outcome.
            // If no client handler is registered for the callbacks' API key, nothing happens.
            case 11: {
                ConnectionCallbacks callbacks = (ConnectionCallbacks) this.payload;
                ClientHandler handler = (ClientHandler) callbacks.manager.clients.get(callbacks.apiKey);
                if (handler != null) {
                    ConnectionOutcome outcome;
                    // An error code of 0 marks the callbacks ready. A non-zero code is forwarded
                    // unchanged to the handler's onConnectionFailed.
                    if (((ConnectionOutcome) this.target).errorCode == 0) {
                        ConnectionCallbacks resolved = (ConnectionCallbacks) this.payload;
                        resolved.ready = true;
                        // A client that needs sign-in only requests the remote service once the
                        // accessor from opcode 13 is present. If the accessor is still null,
                        // opcode 13 makes the request later, because it checks the ready flag set
                        // here.
                        if (resolved.client.requiresSignIn()) {
                            ConnectionCallbacks signedIn = (ConnectionCallbacks) this.payload;
                            if (signedIn.ready) {
                                AccountAccessor accessor = signedIn.accountAccessor;
                                if (accessor != null) {
                                    signedIn.client.getRemoteService(accessor, signedIn.scopes);
                                    return;
                                }
                            }
                            return;
                        }
                        try {
                            ApiClient client = ((ConnectionCallbacks) this.payload).client;
                            // Without sign-in, the service is requested with a null account
                            // accessor and the client's default scopes.
                            client.getRemoteService(null, client.getDefaultScopes());
                            return;
                        } catch (SecurityException e) {
                            Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                            ((ConnectionCallbacks) this.payload).client.disconnect("Failed to get service from broker.");
                            // A SecurityException disconnects the client and reports a
                            // ConnectionOutcome with code 10 to the handler in place of the
                            // original outcome.
                            outcome = new ConnectionOutcome(10);
                        }
                    } else {
                        outcome = (ConnectionOutcome) this.target;
                    }
                    handler.onConnectionFailed(outcome, null);
                }
                return;
            }
            // Opcode 12. If the holder's listener is already null, no notification is made. A
            // RuntimeException from the notifier is rethrown to the caller of run().
            case 12: {
                ListenerHolder holder = (ListenerHolder) this.target;
                ListenerNotifier notifier = (ListenerNotifier) this.payload;
                Object listener = holder.listener;
                if (listener == null) {
                    return;
                }
                try {
                    notifier.notifyListener(listener);
                    return;
                } catch (RuntimeException e) {
                    throw e;
                }
            }
            // Opcode 13. Both the sign-in result code and the resolve-account result code must be
            // 0 before the accessor is built. Any other outcome goes to onSignInFailed. The
            // sign-in client is disconnected after every outcome, unless checkNotNull throws
            // first.
            case 13: {
                SignInHandler signInHandler = (SignInHandler) this.payload;
                SignInResponse response = (SignInResponse) this.target;
                ConnectionOutcome outcome = response.connectionResult;
                if (outcome.errorCode == 0) {
                    ResolveAccountResponse accountResponse = response.resolveAccountResponse;
                    // Throws if a successful sign-in response carries no resolve-account response.
                    // That skips both the failure callback and the disconnect at the end.
                    Checks.checkNotNull(accountResponse);
                    outcome = accountResponse.connectionResult;
                    if (outcome.errorCode == 0) {
                        ConnectionCallbacks callbacks = signInHandler.callbacks;
                        IBinder binder = accountResponse.accessorBinder;
                        AccountAccessor accessor;
                        if (binder == null) {
                            accessor = null;
                        } else {
                            // queryLocalInterface returns the local object when the binder lives
                            // in this process. Otherwise it returns null, and the binder is
                            // wrapped in a proxy for that interface name.
                            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            accessor = localInterface instanceof AccountAccessor ? (AccountAccessor) localInterface
                                    : new AccountAccessorProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", 1);
                        }
                        Set scopes;
                        // Both the accessor and the handler's scopes must be non-null. If either
                        // is missing, sign-in fails with a ConnectionOutcome of code 4.
                        if (accessor != null && (scopes = signInHandler.scopes) != null) {
                            callbacks.accountAccessor = accessor;
                            callbacks.scopes = scopes;
                            // The service is requested here only if opcode 11 has already marked
                            // the callbacks ready. If not, opcode 11 finds the stored accessor and
                            // scopes when it runs.
                            if (callbacks.ready) {
                                callbacks.client.getRemoteService(accessor, scopes);
                            }
                        } else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            callbacks.onSignInFailed(new ConnectionOutcome(4));
                        }
                    } else {
                        String outcomeText = String.valueOf(outcome);
                        Exception exception = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(outcomeText), exception);
                        signInHandler.callbacks.onSignInFailed(outcome);
                    }
                } else {
                    signInHandler.callbacks.onSignInFailed(outcome);
                }
                signInHandler.signInClient.disconnect();
                return;
            }
            case 14: {
                // Nothing is shown once the lifecycle helper is no longer started.
                if (!((LifecycleHelper) this.payload).started) {
                    return;
                }
                ConnectionOutcome outcome = ((FailedConnection) this.target).result;
                // A failure that carries a resolution PendingIntent builds an intent for
                // GoogleApiActivity with the failing client id, started for a result; a failure
                // without one is shown on the helper's activity with its error code.
                if (outcome.errorCode != 0 && outcome.resolution != null) {
                    LifecycleHelper helper = (LifecycleHelper) this.payload;
                    Activity activity = helper.getActivity();
                    PendingIntent pendingIntent = outcome.resolution;
                    Checks.checkNotNull(pendingIntent);
                    int clientId = ((FailedConnection) this.target).clientId;
                    Intent intent = new Intent(activity, GoogleApiActivity.class);
                    intent.putExtra("pending_intent", pendingIntent);
                    intent.putExtra("failing_client_id", clientId);
                    intent.putExtra("notify_manager", false);
                    // Starts GoogleApiActivity with request code 1, so the result comes back to
                    // the helper's activity under that code.
                    activity.startActivityForResult(intent, 1);
                    return;
                }
                // Also reached when the error code is 0, since the resolution branch needs a
                // non-zero code. showFailure then receives 0.
                LifecycleHelper helper = (LifecycleHelper) this.payload;
                int errorCode = outcome.errorCode;
                helper.showFailure(errorCode);
                return;
            }
            // Opcode 15. prepare() runs on every pass. On the main thread this same runnable is
            // handed to the host's scheduler, and only a pass off the main thread touches the
            // DelayedRunnable.
            case 15: {
                ((ComponentHost) this.target).prepare();
                if (ThreadChecks.isMainThread()) {
                    ((ComponentHost) this.target).getScheduler().post(this);
                } else {
                    // scheduledAt is read and then cleared before onRun is called. A zero value
                    // means nothing is pending. A second run of the same runnable sees zero and
                    // does nothing.
                    boolean wasScheduled = ((DelayedRunnable) this.payload).scheduledAt != 0L;
                    ((DelayedRunnable) this.payload).scheduledAt = 0L;
                    if (wasScheduled) {
                        ((DelayedRunnable) this.payload).onRun();
                    }
                }
                return;
            }
            case 16: {
                // Opcode 16 starts the analytics runtime. It must run on the runtime's worker
                // thread. It creates and registers the components, initializes four of them once
                // each, settles consent, registers listeners and receivers, and reacts to app-id
                // changes. It sets the startup flag only after reaching the end.
                AnalyticsRuntime runtime = (AnalyticsRuntime) this.payload;
                RuntimeSettings settings = (RuntimeSettings) this.target;
                WorkerThread scheduler = runtime.scheduler;
                AnalyticsRuntime.verifyBasic(scheduler);
                scheduler.checkOnWorkerThread();
                EnvironmentInfo environment = new EnvironmentInfo(runtime);
                environment.setUp();
                runtime.environment = environment;
                long clientVersion = settings.clientVersion;
                AppIdentity identity = new AppIdentity(runtime);
                // Identity starts with a cached version of 0, no user token, and the client
                // version taken from the settings.
                identity.cachedVersion = 0L;
                identity.userToken = null;
                identity.clientVersion = clientVersion;
                identity.register();
                runtime.identity = identity;
                LocalStore localStore = new LocalStore(runtime);
                localStore.register();
                runtime.localStore = localStore;
                ServiceClient serviceClient = new ServiceClient(runtime);
                serviceClient.register();
                runtime.serviceClient = serviceClient;
                MeasurementUtils utils = runtime.utils;
                // Each one-time initialization follows the same pattern. It throws if the
                // component is already initialized, runs its setup, increments the runtime's
                // shared counter, and marks the component initialized. The counter is compared
                // with expectedComponents further down.
                if (utils.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.initializeUtils();
                ((AnalyticsRuntime) utils.runtime).initializedComponents.incrementAndGet();
                utils.initialized = true;
                PersistedState persistedState = runtime.persistedState;
                if (persistedState.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                persistedState.initialize();
                ((AnalyticsRuntime) persistedState.runtime).initializedComponents.incrementAndGet();
                persistedState.initialized = true;
                AppIdentity registeredIdentity = runtime.identity;
                // Identity was registered earlier but is only initialized here, after utils and
                // persisted state.
                if (registeredIdentity.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                registeredIdentity.onInitialize();
                ((AnalyticsRuntime) registeredIdentity.runtime).initializedComponents.incrementAndGet();
                registeredIdentity.initialized = true;
                UploadMode uploadMode = new UploadMode(runtime);
                uploadMode.register();
                runtime.uploadMode = uploadMode;
                if (uploadMode.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                uploadMode.prepare();
                ((AnalyticsRuntime) uploadMode.runtime).initializedComponents.incrementAndGet();
                uploadMode.initialized = true;
                LogSink log = runtime.log;
                AnalyticsRuntime.verifyBasic(log);
                Long version = 114010L;
                LogChannel info = log.info;
                info.logValue(version, "App measurement initialized, version");
                AnalyticsRuntime.verifyBasic(log);
                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String packageName = identity.packageName();
                // The debug-mode hint is skipped when an app id override is set. Otherwise the
                // text depends on whether the package matches the configured debug app.
                if (TextUtils.isEmpty(runtime.appIdOverride)) {
                    String debugMessage;
                    if (utils.isDebugApp(packageName, runtime.config.debugApp)) {
                        AnalyticsRuntime.verifyBasic(log);
                        debugMessage = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                    } else {
                        AnalyticsRuntime.verifyBasic(log);
                        debugMessage = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app " + packageName;
                    }
                    info.log(debugMessage);
                }
                AnalyticsRuntime.verifyBasic(log);
                log.debug.log("Debug-level message logging enabled");
                int expected = runtime.expectedComponents;
                AtomicInteger initializedCount = runtime.initializedComponents;
                // A mismatch between expected and initialized components is only logged. Startup
                // continues, and started is still set to true.
                if (expected != initializedCount.get()) {
                    AnalyticsRuntime.verifyBasic(log);
                    Integer expectedBoxed = runtime.expectedComponents;
                    Integer actualBoxed = initializedCount.get();
                    log.error.logValues(expectedBoxed, actualBoxed, "Not all components initialized");
                }
                runtime.started = true;

                // The init parameters may be null. Each later use of their bundle checks for that
                // first.
                j0_2 initParams = ((RuntimeSettings) this.target).initParams;
                WorkerThread startScheduler = runtime.scheduler;
                AnalyticsRuntime.verifyBasic(startScheduler);
                startScheduler.checkOnWorkerThread();
                FlagDef batchingFlag = Flags.BATCHING;
                ConfigStore config = runtime.config;
                boolean batchingMode;
                // Batching mode requires the batching flag to be enabled and the upload mode to
                // report 2. If the flag is off, the upload mode is not consulted.
                if (config.isEnabled(null, batchingFlag)) {
                    AnalyticsRuntime.verifyRegistered(runtime.uploadMode);
                    batchingMode = runtime.uploadMode.getMode() == 2;
                } else {
                    batchingMode = false;
                }
                q4_2.a();
                boolean triggerUrisEnabled = config.isEnabled(null, Flags.TRIGGER_URIS);
                boolean triggersSupported = false;
                if (triggerUrisEnabled) {
                    AnalyticsRuntime.verifyInitialized(utils);
                    utils.checkOnWorkerThread();
                    // Trigger URIs count as supported only when the trigger support level is
                    // exactly 1.
                    triggersSupported = utils.triggerSupportLevel() == 1L;
                }
                // One receiver is registered if either feature is active. The batches action is
                // added whenever the batching flag is on, even when the receiver is registered
                // only for triggers because the upload mode is not 2.
                if (triggersSupported || batchingMode) {
                    AnalyticsRuntime.verifyInitialized(utils);
                    utils.checkOnWorkerThread();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    if (utils.getConfig().isEnabled(null, batchingFlag)) {
                        filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                    }
                    AnalyticsRuntime receiverRuntime = (AnalyticsRuntime) utils.runtime;
                    AppReceiver receiver = new AppReceiver(receiverRuntime, 4);
                    ReceiverRegistrar.register(utils.getContext(), receiver, filter);
                    utils.getLog().debug.log("Registered app receiver");
                }
                if (batchingMode) {
                    AnalyticsRuntime.verifyRegistered(runtime.uploadMode);
                    // In batching mode, a retry is scheduled using the upload interval flag's
                    // value.
                    runtime.uploadMode.scheduleRetry((Long) Flags.UPLOAD_INTERVAL.get(null));
                }
                AnalyticsRuntime.verifyInitialized(persistedState);
                ConsentState storedConsent = persistedState.getConsent();
                // Manifest defaults for ad and analytics storage are read with false as the second
                // argument. UNINITIALIZED marks a default that was not set.
                ConsentValue adStorage = config.getConsentDefault("google_analytics_default_allow_ad_storage", false);
                ConsentValue analyticsStorage = config.getConsentDefault("google_analytics_default_allow_analytics_storage", false);
                ConsentValue uninitialized = ConsentValue.UNINITIALIZED;
                ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
                EventRecorder recorder = runtime.recorder;
                ConsentState consentOverride = null;
                // Manifest defaults win when either is set and precedence -10 may override the
                // stored consent_source, which reads as 100 when nothing is stored. The reset and
                // init-bundle paths are only tried otherwise.
                if ((adStorage != uninitialized || analyticsStorage != uninitialized)
                        && ConsentState.canOverride(-10, persistedState.getPreferences().getInt("consent_source", 100))) {
                    EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
                    map.put(ConsentType.AD_STORAGE, adStorage);
                    map.put(analyticsType, analyticsStorage);
                    consentOverride = new ConsentState(map, -10);
                } else {
                    boolean consentReset = false;
                    if (!TextUtils.isEmpty(runtime.getIdentity().gmpAppId())) {
                        int source = storedConsent.source;
                        // With a GMP app id and a stored source of 0, 10, 30 or 40, an empty
                        // consent at precedence -10 is applied. Passing false means storedConsent,
                        // which setInitialConsent receives below, is not replaced.
                        if (source == 0 || source == 30 || source == 10 || source == 40) {
                            AnalyticsRuntime.verifyComponent(recorder);
                            recorder.applyConsent(new ConsentState(-10), false);
                            consentReset = true;
                        }
                    }
                    // The init bundle is used only when there is no GMP app id, no reset happened,
                    // and precedence 30 may override the stored source.
                    if (!consentReset && TextUtils.isEmpty(runtime.getIdentity().gmpAppId()) && initParams != null) {
                        Bundle bundle = initParams.params;
                        if (bundle != null && ConsentState.canOverride(30, persistedState.getPreferences().getInt("consent_source", 100))) {
                            ConsentState bundleConsent = ConsentState.fromBundle(30, bundle);
                            // Only use the bundle's consent when it sets at least one value.
                            for (Object value : bundleConsent.settings.values()) {
                                if ((ConsentValue) value != ConsentValue.UNINITIALIZED) {
                                    consentOverride = bundleConsent;
                                    break;
                                }
                            }
                        }
                    }
                }
                // An override from the manifest or bundle is applied and also becomes the consent
                // passed to setInitialConsent.
                if (consentOverride != null) {
                    AnalyticsRuntime.verifyComponent(recorder);
                    recorder.applyConsent(consentOverride, true);
                    storedConsent = consentOverride;
                }
                AnalyticsRuntime.verifyComponent(recorder);
                recorder.setInitialConsent(storedConsent);
                persistedState.checkOnWorkerThread();
                // The DMA source comes from the stored dma_consent_settings string, read as null
                // when absent. It governs the DMA choices below, separately from consent_source.
                int dmaSource = DmaConsent.parse(persistedState.getPreferences().getString("dma_consent_settings", null)).source;
                // The ad personalization default is read with true as the second argument. In this
                // branch it is only logged, never applied.
                ConsentValue adPersonalization = config.getConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);
                if (adPersonalization != uninitialized) {
                    AnalyticsRuntime.verifyBasic(log);
                    log.verbose.logValue(adPersonalization, "Default ad personalization consent from Manifest");
                }
                ConsentValue adUserData = config.getConsentDefault("google_analytics_default_allow_ad_user_data", true);
                // Three exclusive DMA paths. First, the manifest's ad user data default when
                // precedence -10 may override the DMA source. Second, an all-null DMA consent when
                // a GMP app id exists and the DMA source is 0 or 30. Otherwise, the init bundle's
                // values.
                if (adUserData != uninitialized && ConsentState.canOverride(-10, dmaSource)) {
                    AnalyticsRuntime.verifyComponent(recorder);
                    EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
                    map.put(ConsentType.AD_USER_DATA, adUserData);
                    recorder.applyDmaConsent(new DmaConsent(map, -10, null, null), true);
                } else if (!TextUtils.isEmpty(runtime.getIdentity().gmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                    AnalyticsRuntime.verifyComponent(recorder);
                    recorder.applyDmaConsent(new DmaConsent((Boolean) null, -10, (Boolean) null, (String) null), true);
                } else {
                    if (TextUtils.isEmpty(runtime.getIdentity().gmpAppId()) && initParams != null) {
                        Bundle bundle = initParams.params;
                        if (bundle != null && ConsentState.canOverride(30, dmaSource)) {
                            DmaConsent bundleDma = DmaConsent.fromBundle(30, bundle);
                            for (Object value : bundleDma.settings.values()) {
                                if ((ConsentValue) value != ConsentValue.UNINITIALIZED) {
                                    AnalyticsRuntime.verifyComponent(recorder);
                                    recorder.applyDmaConsent(bundleDma, true);
                                    break;
                                }
                            }
                        }
                    }
                    if (TextUtils.isEmpty(runtime.getIdentity().gmpAppId()) && initParams != null) {
                        Bundle bundle = initParams.params;
                        // allow_personalized_ads is set from the bundle only when no
                        // personalized-ads value is persisted. It is written with the init
                        // parameters' origin and the current wall-clock time.
                        if (bundle != null && persistedState.personalizedAds.get() == null) {
                            Boolean allowAds = DmaConsent.adPersonalization(bundle);
                            if (allowAds != null) {
                                AnalyticsRuntime.verifyComponent(recorder);
                                String allowAdsValue = allowAds.toString();
                                String origin = initParams.origin;
                                recorder.setUserProperty(origin, "allow_personalized_ads", allowAdsValue, false, System.currentTimeMillis());
                            }
                        }
                    }
                }
                Boolean tcfEnabled = config.getBoolean("google_analytics_tcf_data_enabled");
                Object recorderRuntime = recorder.runtime;
                // A missing TCF setting counts as enabled. Only an explicit false skips
                // registering the TCF preference listener.
                if (tcfEnabled == null || tcfEnabled) {
                    AnalyticsRuntime.verifyBasic(log);
                    log.debug.log("TCF client enabled.");
                    AnalyticsRuntime.verifyComponent(recorder);
                    recorder.checkOnWorkerThread();
                    recorder.getLog().debug.log("Register tcfPrefChangeListener.");
                    // The listener and its delayed task are created on the first startup only.
                    // Later startups register the same listener instance again and then refresh
                    // the TCF state.
                    if (recorder.tcfListener == null) {
                        recorder.tcfTask = new DelayedRunner(recorder, (AnalyticsRuntime) recorderRuntime, 2);
                        recorder.tcfListener = new y2_2(1, recorder);
                    }
                    recorder.getPrefs().getTcfPreferences().registerOnSharedPreferenceChangeListener(recorder.tcfListener);
                    AnalyticsRuntime.verifyComponent(recorder);
                    recorder.refreshTcf();
                }
                LongPreference firstOpen = persistedState.firstOpen;
                long firstOpenValue = firstOpen.get();
                long startTime = runtime.startTime;
                // A first-open value of 0 means none is stored, so the runtime's start time is
                // saved. Later startups keep that value unless an app-id change below resets it.
                if (firstOpenValue == 0L) {
                    AnalyticsRuntime.verifyBasic(log);
                    Long startTimeBoxed = startTime;
                    log.verbose.logValue(startTimeBoxed, "Persisting first open");
                    firstOpen.set(startTime);
                }
                AnalyticsRuntime.verifyComponent(recorder);
                ConsentFlags consentFlags = recorder.consentFlags;
                // The cached payload in persisted state is cleared only when the consent flags
                // both need a reset and are enabled.
                if (consentFlags.needsReset() && consentFlags.isEnabled()) {
                    PersistedState flagState = consentFlags.runtime.persistedState;
                    AnalyticsRuntime.verifyInitialized(flagState);
                    flagState.cachedPayload.set(null);
                }
                // When measurement is disabled but collection is enabled, missing permissions and
                // disabled receiver or service are reported. Receiver and service checks are
                // skipped in a restricted environment or when upload is forced. "Uploading is not
                // possible" is logged even if every check passed.
                if (!runtime.isEnabled()) {
                    if (runtime.isCollectionEnabled()) {
                        AnalyticsRuntime.verifyInitialized(utils);
                        if (!utils.hasPermission("android.permission.INTERNET")) {
                            AnalyticsRuntime.verifyBasic(log);
                            log.error.log("App is missing INTERNET permission");
                        }
                        if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            AnalyticsRuntime.verifyBasic(log);
                            log.error.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        Context context = runtime.context;
                        if (!AppEnvironment.of(context).isRestricted() && !config.isUploadForced()) {
                            if (!MeasurementUtils.isReceiverEnabled(context)) {
                                AnalyticsRuntime.verifyBasic(log);
                                log.error.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!MeasurementUtils.isServiceEnabled(context)) {
                                AnalyticsRuntime.verifyBasic(log);
                                log.error.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        AnalyticsRuntime.verifyBasic(log);
                        log.error.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    boolean noGmpAppId = TextUtils.isEmpty(runtime.getIdentity().gmpAppId());
                    StringPreference appInstanceId = persistedState.appInstanceId;
                    // Stored app ids are only checked when at least one app id is configured.
                    boolean hasAppIds = true;
                    // Without a GMP app id, stored ids are checked only if an AdMob app id is
                    // configured.
                    if (noGmpAppId) {
                        AppIdentity current = runtime.getIdentity();
                        current.ensureRegistered();
                        hasAppIds = !TextUtils.isEmpty(current.adMobAppId);
                    }
                    // Stored app ids are compared with the current ones, and a change clears all
                    // preferences except measurement_enabled and the consent, which are saved and
                    // written back.
                    if (hasAppIds) {
                        runtime.verifyAppIds();
                        String gmpAppId = runtime.getIdentity().gmpAppId();
                        persistedState.checkOnWorkerThread();
                        String storedGmpAppId = persistedState.getPreferences().getString("gmp_app_id", null);
                        AppIdentity current = runtime.getIdentity();
                        current.ensureRegistered();
                        String adMobAppId = current.adMobAppId;
                        persistedState.checkOnWorkerThread();
                        if (MeasurementUtils.appIdsChanged(gmpAppId, storedGmpAppId, adMobAppId, persistedState.getPreferences().getString("admob_app_id", null))) {
                            AnalyticsRuntime.verifyBasic(log);
                            log.info.log("Rechecking which service to use due to a GMP App Id change");
                            persistedState.checkOnWorkerThread();
                            Boolean measurementEnabled;
                            // measurement_enabled is restored only if it existed, so a key absent
                            // before the clear stays absent instead of being written as the
                            // default true.
                            if (persistedState.getPreferences().contains("measurement_enabled")) {
                                measurementEnabled = persistedState.getPreferences().getBoolean("measurement_enabled", true);
                            } else {
                                measurementEnabled = null;
                            }
                            // The consent and DMA strings are read before clear() so they can be
                            // written back afterwards with the same consent source.
                            ConsentState keptConsent = persistedState.getConsent();
                            String keptDmaConsent = persistedState.getPreferences().getString("dma_consent_settings", null);
                            SharedPreferences.Editor clearEditor = persistedState.getPreferences().edit();
                            clearEditor.clear();
                            clearEditor.apply();
                            if (measurementEnabled != null) {
                                persistedState.checkOnWorkerThread();
                                SharedPreferences.Editor restoreEditor = persistedState.getPreferences().edit();
                                restoreEditor.putBoolean("measurement_enabled", measurementEnabled);
                                restoreEditor.apply();
                            }
                            persistedState.getPreferences().edit().putString("consent_settings", keptConsent.serialize())
                                    .putInt("consent_source", keptConsent.source)
                                    .putString("dma_consent_settings", keptDmaConsent).apply();
                            AnalyticsRuntime.verifyComponent(runtime.localStore);
                            // After an app-id change, local data is reset, the service client
                            // reconnects, first open restarts at this startup's time, and the app
                            // instance id is cleared.
                            runtime.localStore.resetData();
                            runtime.serviceClient.disconnect();
                            runtime.serviceClient.reconnect();
                            firstOpen.set(startTime);
                            appInstanceId.set(null);
                        }
                        // The current GMP and AdMob ids are stored on every pass through this
                        // block, so the next startup compares against them.
                        String currentGmpAppId = runtime.getIdentity().gmpAppId();
                        persistedState.checkOnWorkerThread();
                        SharedPreferences.Editor editor = persistedState.getPreferences().edit();
                        editor.putString("gmp_app_id", currentGmpAppId);
                        editor.apply();
                        AppIdentity latest = runtime.getIdentity();
                        latest.ensureRegistered();
                        String currentAdMobAppId = latest.adMobAppId;
                        persistedState.checkOnWorkerThread();
                        SharedPreferences.Editor adMobEditor = persistedState.getPreferences().edit();
                        adMobEditor.putString("admob_app_id", currentAdMobAppId);
                        adMobEditor.apply();
                    }
                    // The stored app instance id is discarded when analytics storage is not
                    // granted, so the recorder receives null.
                    if (!persistedState.getConsent().isGranted(analyticsType)) {
                        appInstanceId.set(null);
                    }
                    AnalyticsRuntime.verifyComponent(recorder);
                    recorder.setAppInstanceId(appInstanceId.get());
                    AnalyticsRuntime.verifyInitialized(utils);
                    // Probes for the remote config class. When it cannot be loaded, a non-empty
                    // rollout state is cleared with a warning. When it loads, nothing changes.
                    try {
                        utils.getContext().getClassLoader()
                                .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                    } catch (ClassNotFoundException e) {
                        StringPreference rolloutState = persistedState.rolloutState;
                        if (!TextUtils.isEmpty(rolloutState.get())) {
                            AnalyticsRuntime.verifyBasic(log);
                            log.warn.log("Remote config removed with active feature rollouts");
                            rolloutState.set(null);
                        }
                    }
                    boolean canContinue = true;
                    // Same app-id test as the one above, re-evaluated here. The startup tasks
                    // below run only when a GMP or an AdMob app id is configured.
                    if (TextUtils.isEmpty(runtime.getIdentity().gmpAppId())) {
                        AppIdentity current = runtime.getIdentity();
                        current.ensureRegistered();
                        canContinue = !TextUtils.isEmpty(current.adMobAppId);
                    }
                    if (canContinue) {
                        boolean collectionEnabled = runtime.isCollectionEnabled();
                        SharedPreferences storedSettings = persistedState.settings;
                        // Deferred collection is written only when no value is stored yet and
                        // collection is not deactivated. It is the inverse of collection enabled.
                        // Example: collection enabled stores false.
                        if (storedSettings == null || !storedSettings.contains("deferred_analytics_collection")) {
                            Boolean deactivated = config.getBoolean("firebase_analytics_collection_deactivated");
                            if (deactivated == null || !deactivated) {
                                persistedState.setDeferredCollection(!collectionEnabled);
                            }
                        }
                        if (collectionEnabled) {
                            AnalyticsRuntime.verifyComponent(recorder);
                            recorder.onCollectionEnabled();
                        }
                        MeasurementController activityMonitor = runtime.activityMonitor;
                        AnalyticsRuntime.verifyComponent(activityMonitor);
                        activityMonitor.sessionState.start();
                        runtime.getServiceClient().requestAppInstanceId(new AtomicReference<>());
                        ServiceClient client = runtime.getServiceClient();
                        Bundle defaultParams = persistedState.defaultParams.get();
                        client.checkOnWorkerThread();
                        client.ensureRegistered();
                        AppMetadata request = client.buildRequest(false);
                        // A service call carrying the stored default event parameters is enqueued,
                        // built from a request created without the flag set.
                        client.enqueue(new ServiceCallTask(client, request, defaultParams, 16));
                    }
                }
                q4_2.a();
                if (config.isEnabled(null, Flags.TRIGGER_URIS)) {
                    AnalyticsRuntime.verifyInitialized(utils);
                    utils.checkOnWorkerThread();
                    if (utils.triggerSupportLevel() == 1L) {
                        FlagDef fetchDelay = Flags.TRIGGER_FETCH_DELAY_SECONDS;
                        if (((Integer) fetchDelay.get(null)).intValue() > 0) {
                            // fetchAt is the flag's seconds times 1000, plus a random 0 to 4999
                            // ms. Example: 30 s with a random 1200 gives 31200. At an uptime of
                            // 10000 ms the delay is 21200 and is logged. At an uptime of 60000 the
                            // difference is negative and is clamped to 500, which is not logged.
                            long fetchAt = ((Integer) fetchDelay.get(null)).intValue() * 1000L + new Random().nextInt(5000);
                            long delay = Math.max(500L, fetchAt - SystemClock.elapsedRealtime());
                            if (delay > 500L) {
                                AnalyticsRuntime.verifyBasic(log);
                                Long delayBoxed = delay;
                                log.verbose.logValue(delayBoxed, "Waiting to fetch trigger URIs until some time after boot. Delay in millis");
                            }
                            AnalyticsRuntime.verifyComponent(recorder);
                            recorder.checkOnWorkerThread();
                            // The trigger task is created once and reused, so later schedule calls
                            // go to the same DelayedRunner.
                            if (recorder.triggerTask == null) {
                                recorder.triggerTask = new DelayedRunner(recorder, (AnalyticsRuntime) recorderRuntime, 0);
                            }
                            recorder.triggerTask.schedule(delay);
                        } else {
                            // A fetch delay of zero or less skips scheduling and fetches on a new
                            // thread right away.
                            AnalyticsRuntime.verifyComponent(recorder);
                            TriggerFetchTask fetchTask = new TriggerFetchTask(recorder, 0);
                            new Thread(fetchTask).start();
                        }
                    }
                }
                // Set only after every step above has completed. An exception earlier in this
                // branch leaves the flag unset.
                persistedState.startupFlag.set(true);
                return;
            }
            case 17: {
                ((MeasurementServiceBinder) this.payload).manager.ensureReady();
                // Opcode 17. A null property value removes the property and a non-null value
                // stores it. Either change happens only if a request can be loaded for the
                // record's app id. A null app id throws.
                if (((PropertyRecord) this.target).value.get() == null) {
                    UploadEngine engine = ((MeasurementServiceBinder) this.payload).manager;
                    PropertyRecord record = (PropertyRecord) this.target;
                    String appId = record.appId;
                    Checks.checkNotNull(appId);
                    AppMetadata request = engine.loadRequest(appId);
                    if (request != null) {
                        engine.removeProperty(record, request);
                    }
                } else {
                    UploadEngine engine = ((MeasurementServiceBinder) this.payload).manager;
                    PropertyRecord record = (PropertyRecord) this.target;
                    String appId = record.appId;
                    Checks.checkNotNull(appId);
                    AppMetadata request = engine.loadRequest(appId);
                    if (request != null) {
                        engine.storeProperty(record, request);
                    }
                }
                return;
            }
            case 18:
                // Opcode 18. Passes the target service and the payload straight to the service's
                // static upload-batches callback.
                AppMeasurementDynamiteService.callUploadBatchesCallback((AppMeasurementDynamiteService) this.target, (d0_2) this.payload);
                return;
            case 19: {
                BaseComponent recorder = (EventRecorder) this.target;
                String token = (String) this.payload;
                AppIdentity identity = recorder.getIdentity();
                String previous = identity.userToken;
                // Identifiers are reset only when a non-null previous token differs from the new
                // one. Example: null to "a" does not reset, "a" to "b" resets, "a" to "a" does
                // not, and "a" to null resets.
                boolean changed = previous != null && !previous.equals(token);
                identity.userToken = token;
                if (changed) {
                    recorder.getIdentity().resetIdentifiers();
                }
                return;
            }
            // On API level 30 and up, a trigger is queued only if it is newer than the stored
            // timestamp for its type or no timestamp is stored for it, and is not queued already.
            case 20: {
                EventRecorder recorder = (EventRecorder) this.target;
                List list = (List) this.payload;
                recorder.checkOnWorkerThread();
                // Below API level 30 the list is ignored and processTriggers is not called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SparseArray array = recorder.getPrefs().getTriggerTimestamps();
                    for (UserAttribute userAttribute : (List<UserAttribute>) list) {
                        // Example: with a stored timestamp of 100 for type 3, an attribute of type
                        // 3 with timestamp 150 is queued and one with timestamp 100 is not. An
                        // identical pending name, type and timestamp also blocks it.
                        if ((!array.contains(userAttribute.type) || (Long) array.get(userAttribute.type) < userAttribute.timestamp)
                                && recorder.getPendingTriggers().stream().noneMatch(p -> p.name.equals(userAttribute.name)
                                        && p.type == userAttribute.type && p.timestamp == userAttribute.timestamp)) {
                            recorder.getPendingTriggers().add(userAttribute);
                        }
                    }
                    // Runs even when no new attribute was queued.
                    recorder.processTriggers();
                }
                return;
            }
            case 21: {
                MeasurementController helper = ((EventRecorder) this.payload).getSessionHelper();
                Long sessionId;
                // Opcode 21. A session id is returned only when analytics storage is granted, the
                // session has not expired at the current time, and the stored id is non-zero.
                // Otherwise null is used.
                if (!helper.getPrefs().getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    helper.getLog().notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    PersistedState state = helper.getPrefs();
                    if (!state.isSessionExpired(System.currentTimeMillis()) && helper.getPrefs().sessionId.get() != 0L) {
                        sessionId = helper.getPrefs().sessionId.get();
                    } else {
                        sessionId = null;
                    }
                }
                if (sessionId != null) {
                    MeasurementUtils utils = ((AnalyticsRuntime) ((EventRecorder) this.payload).runtime).utils;
                    AnalyticsRuntime.verifyInitialized(utils);
                    utils.sendLong((c0_2) this.target, sessionId);
                } else {
                    // Without a session id, null is passed to the target's a method. A
                    // RemoteException from it is only logged.
                    try {
                        ((c0_2) this.target).a(null);
                    } catch (RemoteException e) {
                        LogSink log = ((AnalyticsRuntime) ((EventRecorder) this.payload).runtime).log;
                        AnalyticsRuntime.verifyBasic(log);
                        log.error.logValue(e, "getSessionId failed with exception");
                    }
                }
                return;
            }
            case 22: {
                PersistedState state = ((EventRecorder) this.payload).getPrefs();
                DmaConsent proposed = (DmaConsent) this.target;
                state.checkOnWorkerThread();
                DmaConsent stored = DmaConsent.parse(state.getPreferences().getString("dma_consent_settings", null));
                // Opcode 22. The proposed DMA consent replaces the stored one only if its source
                // may override the stored source. If not, it is logged as lower precedence and
                // nothing is written or sent.
                if (ConsentState.canOverride(proposed.source, stored.source)) {
                    SharedPreferences.Editor editor = state.getPreferences().edit();
                    editor.putString("dma_consent_settings", proposed.serialized);
                    editor.apply();
                    LogSink log = ((EventRecorder) this.payload).getLog();
                    DmaConsent setting = (DmaConsent) this.target;
                    log.verbose.logValue(setting, "Setting DMA consent(FE)");
                    ServiceClient client = ((EventRecorder) this.payload).getServiceClient();
                    client.checkOnWorkerThread();
                    client.ensureRegistered();
                    // A ConsentUploadTask is queued when the client does not use the remote
                    // service, or the reported GMS version is at least 241200. Otherwise a request
                    // is queued only if the client says consent can be sent.
                    if (!client.usesRemoteService() || client.getUtils().getGmsVersion() >= 241200) {
                        ServiceClient consentClient = ((EventRecorder) this.payload).getServiceClient();
                        consentClient.checkOnWorkerThread();
                        consentClient.ensureRegistered();
                        consentClient.enqueue(new ConsentUploadTask(consentClient, 0));
                    } else {
                        ServiceClient requestClient = ((EventRecorder) this.payload).getServiceClient();
                        requestClient.checkOnWorkerThread();
                        requestClient.ensureRegistered();
                        if (requestClient.canSendConsent()) {
                            AppMetadata request = requestClient.buildRequest(false);
                            requestClient.enqueue(new RequestTask(requestClient, request, 4));
                        }
                    }
                } else {
                    LogSink log = ((EventRecorder) this.payload).getLog();
                    Integer source = ((DmaConsent) this.target).source;
                    log.info.logValue(source, "Lower precedence consent source ignored, proposed source");
                }
                return;
            }
            case 23:
                ((EventRecorder) this.payload).setCollectionEnabled((Boolean) this.target, true);
                return;
            case 24: {
                ServiceClient client = (ServiceClient) this.payload;
                MeasurementService service = client.service;
                // Opcode 24. Without a bound service, the screen update is dropped with an error
                // log.
                if (service == null) {
                    client.getLog().error.log("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screen = (ScreenInfo) this.target;
                        // A null ScreenInfo is sent as screen id 0 with null name and class.
                        // onServiceCalled runs only after a call that did not throw.
                        if (screen == null) {
                            service.setCurrentScreen(0L, null, null, ((ServiceClient) this.payload).getContext().getPackageName());
                        } else {
                            service.setCurrentScreen(screen.screenId, screen.screenName, screen.screenClass, ((ServiceClient) this.payload).getContext().getPackageName());
                        }
                        ((ServiceClient) this.payload).onServiceCalled();
                    } catch (RemoteException e) {
                        ((ServiceClient) this.payload).getLog().error.logValue(e, "Failed to send current screen to the service");
                    }
                }
                return;
            }
            case 25: {
                EventRecorder recorder = ((AppMeasurementDynamiteService) this.payload).runtime.recorder;
                AnalyticsRuntime.verifyComponent(recorder);
                m2_2 interceptor = (m2_2) this.target;
                recorder.checkOnWorkerThread();
                recorder.ensureRegistered();
                // Opcode 25. Setting null always clears the interceptor, and setting the current
                // one again is allowed. A different interceptor is accepted only when none is set.
                // Otherwise checkState throws before the field is written.
                if (interceptor != null) {
                    m2_2 current = recorder.eventInterceptor;
                    if (interceptor != current) {
                        Checks.checkState("EventInterceptor already set.", current == null);
                    }
                }
                recorder.eventInterceptor = interceptor;
                return;
            }
            case 26: {
                ServiceClient client = ((ServiceConnectionHandler) this.payload).client;
                ComponentName componentName = (ComponentName) this.target;
                client.checkOnWorkerThread();
                // Opcode 26. Only a connected client is cleared and reconnected. A second
                // disconnect finds the service already null and does nothing.
                if (client.service != null) {
                    client.service = null;
                    client.getLog().verbose.logValue(componentName, "Disconnected from device MeasurementService");
                    client.checkOnWorkerThread();
                    client.reconnect();
                }
                return;
            }
            case 27: {
                JobCallbackHolder holder = (JobCallbackHolder) this.target;
                JobParameters jobParameters = (JobParameters) this.payload;
                Log.v("FA", "AppMeasurementJobService processed last Scion upload request.");
                ((JobServiceCallback) holder.callback).onJobProcessed(jobParameters);
                return;
            }
            case 28: {
                ((UploadEngine) this.target).ensureReady();
                UploadEngine engine = (UploadEngine) this.target;
                Runnable runnable = (Runnable) this.payload;
                // Opcode 28. Must run on the engine's worker thread after ensureReady. The pending
                // list is created lazily, then the runnable is appended and the queue drained.
                engine.getScheduler().checkOnWorkerThread();
                if (engine.pendingRunnables == null) {
                    engine.pendingRunnables = new ArrayList();
                }
                engine.pendingRunnables.add(runnable);
                ((UploadEngine) this.target).drainPending();
                return;
            }
            // Starts the upload engine on its worker thread. It creates the report policy,
            // database, config bridge, upload state, upload policy, network client, audit log and
            // network observer in that order. It then marks the engine ready, prunes old data,
            // deletes stale trigger URIs, records the first run and schedules the next upload.
            default: {
                UploadEngine engine = (UploadEngine) this.payload;
                engine.getScheduler().checkOnWorkerThread();
                engine.reportPolicy = new ReportPolicy(engine);
                LocalDatabase database = new LocalDatabase(engine);
                database.initialize();
                engine.database = database;
                ConfigStore config = engine.getConfig();
                ConfigBridge bridge = engine.bridge;
                // Throws if the engine has no bridge, after the report policy and database are
                // already assigned. The engine is then left not ready.
                Checks.checkNotNull(bridge);
                config.bridge = bridge;
                UploadState uploadState = new UploadState(engine);
                uploadState.initialize();
                engine.uploadState = uploadState;
                UploadPolicy uploadPolicy = new UploadPolicy(engine);
                uploadPolicy.initialize();
                engine.uploadPolicy = uploadPolicy;
                NetworkClient networkClient = new NetworkClient(engine);
                networkClient.initialize();
                engine.networkClient = networkClient;
                AuditLog auditLog = new AuditLog(engine);
                auditLog.initialize();
                engine.auditLog = auditLog;
                engine.networkObserver = new NetworkObserver(engine);
                // A component count mismatch is only logged. The engine is still marked ready.
                if (engine.createdComponents != engine.initializedComponents) {
                    LogSink log = engine.getLog();
                    Integer created = engine.createdComponents;
                    Integer initialized = engine.initializedComponents;
                    log.error.logValues(created, initialized, "Not all upload components initialized");
                }
                engine.ready = true;
                UploadEngine startedEngine = (UploadEngine) this.payload;
                startedEngine.getScheduler().checkOnWorkerThread();
                LocalDatabase pruneDatabase = startedEngine.database;
                UploadEngine.verifyComponent(pruneDatabase);
                pruneDatabase.pruneExpired();
                LocalDatabase triggerDatabase = startedEngine.database;
                UploadEngine.verifyComponent(triggerDatabase);
                triggerDatabase.checkOnWorkerThread();
                triggerDatabase.ensureInitialized();
                if (triggerDatabase.isReady()) {
                    FlagDef maxAge = Flags.TRIGGER_URI_MAX_AGE;
                    // A maximum age of 0 turns off deleting stale trigger URIs.
                    if (((Long) maxAge.get(null)).longValue() != 0L) {
                        SQLiteDatabase db = triggerDatabase.getWritableDatabase();
                        // Deletes rows whose timestamp is more than the maximum age away from now
                        // in either direction. Example: with a max age of 3600000, a row 4000000
                        // ms old is deleted, and a row 10 ms in the future is kept.
                        int deleted = db.delete("trigger_uris",
                                "abs(timestamp_millis - ?) > cast(? as integer)",
                                new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(maxAge.get(null))});
                        if (deleted > 0) {
                            LogSink log = triggerDatabase.getLog();
                            Integer deletedBoxed = deleted;
                            log.verbose.logValue(deletedBoxed, "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // The first-run time is written only when none is stored, so it keeps the earliest
                // startup's wall-clock time.
                if (startedEngine.uploadState.firstRun.get() == 0L) {
                    LongPreference firstRun = startedEngine.uploadState.firstRun;
                    firstRun.set(System.currentTimeMillis());
                }
                // Scheduling the next upload is the last step, after ready is set and old data is
                // pruned.
                startedEngine.scheduleNext();
                return;
            }
        }
    }
}
