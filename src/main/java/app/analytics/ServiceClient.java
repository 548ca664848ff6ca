package app.analytics;

import android.content.ComponentName;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The runtime's connection to the measurement service. No remote service runs on the device, so
 * it binds the in-process one (one UploadEngine per runtime); calls made while it connects are
 * queued and run once it is connected, and an hour without calls disconnects it.
 */
public final class ServiceClient extends BaseComponent {
    /** A call on the connected service. */
    public interface ServiceCall {
        void run(MeasurementService service) throws RemoteException;
    }

    public MeasurementService service;
    public UploadEngine engine;
    public final ServiceConnectionHandler connection = new ServiceConnectionHandler(this);
    private final List<Runnable> pending = new ArrayList<>();
    private boolean connecting;
    private final DelayedRunnable idleTimer;

    public ServiceClient(AnalyticsRuntime runtime) {
        super(runtime);
        idleTimer = new DelayedRunnable(runtime) {
            @Override
            public void onRun() {
                if (service != null) {
                    getLog().verbose.log("Inactivity, disconnecting from the service");
                    disconnect();
                }
            }
        };
    }

    @Override
    public final boolean onInitialize() {
        return false;
    }

    public final boolean usesRemoteService() {
        return false;
    }

    /** An in-process service, or a remote one recent enough to take consent. */
    public final boolean canSendConsent() {
        // usesRemoteService returns false, so this short-circuits to true and the version is never
        // read.
        return !usesRemoteService() || getUtils().getGmsVersion() >= 200000;
    }

    public final AppMetadata buildRequest(boolean unused) {
        AppIdentity identity = getIdentity();
        PersistedState state = getPrefs();
        return new AppMetadata(identity.packageName(), identity.gmpAppId(), identity.adMobAppId, identity.clientVersion,
                state.getConsent().serialize(), state.getPreferences().getString("dma_consent_settings", null));
    }

    public final void enqueue(Runnable task) {
        checkOnWorkerThread();
        // When connected, the task runs at once on the calling worker thread. Otherwise it waits
        // in pending and a bind is started.
        if (service != null) {
            task.run();
        } else {
            pending.add(task);
            reconnect();
        }
    }

    /** Makes the call once connected; a RemoteException is logged with the failure text. */
    public final void call(String failure, ServiceCall call) {
        enqueue(() -> invoke(failure, call));
    }

    public final void invoke(String failure, ServiceCall call) {
        try {
            // A successful call restarts the idle timer. A call that throws RemoteException does
            // not.
            call.run(service);
            onServiceCalled();
        } catch (RemoteException e) {
            getLog().error.logValue(e, failure);
        }
    }

    /** Asks the service for the app instance id; the answer is stored and set in the reference. */
    public final void requestAppInstanceId(AtomicReference<String> result) {
        checkOnWorkerThread();
        AppMetadata request = buildRequest(false);
        // The request is built before the call is queued, so it holds the metadata as of this
        // call.
        call("Failed to get app instance id", s -> {
            String id = s.getAppInstanceId(request);
            if (id != null) {
                triggerUriRegistrar().setAppInstanceId(id);
                getPrefs().appInstanceId.set(id);
            }
            // The reference is set to null too when the service has no id. Only a non-null id is
            // stored.
            result.set(id);
        });
    }

    /** Has the service drop the app's stored app instance id. */
    public final void resetAppInstanceId() {
        AppMetadata request = buildRequest(false);
        call("Failed to reset app instance id", s -> s.resetAppInstanceId(request));
    }

    /** Binds the service unless it is bound or binding: the engine is created on the first bind. */
    public final void reconnect() {
        checkOnWorkerThread();
        // The connecting flag keeps repeated enqueues from binding again while a bind is under
        // way.
        if (service != null || connecting) {
            return;
        }
        connecting = true;
        // disconnect does not clear the engine, so a later bind reuses it.
        if (engine == null) {
            engine = new UploadEngine(runtime);
        }
        // The bind is made by calling the connection's callback directly with a null binder. It
        // posts onConnected, so the queued tasks run in a later worker task, not inside this call.
        connection.onServiceConnected(new ComponentName(getContext(), MeasurementServiceBinder.class), null);
    }

    /** Called on the worker thread when the bind completes: runs the queued calls. */
    public final void onConnected() {
        checkOnWorkerThread();
        // A disconnect between the bind and this posted callback clears connecting, so the late
        // callback is ignored.
        if (!connecting) {
            return;
        }
        connecting = false;
        service = new MeasurementServiceBinder(engine);
        // The list is copied before the tasks run, so a task that disconnects and enqueues again
        // adds to pending, not to the list being iterated.
        List<Runnable> tasks = new ArrayList<>(pending);
        pending.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public final void disconnect() {
        checkOnWorkerThread();
        connecting = false;
        service = null;
        idleTimer.cancel();
    }

    /** Restarts the idle timer. */
    public final void onServiceCalled() {
        // 3,600,000 ms is 60 × 60 × 1000, one hour.
        idleTimer.schedule(3600000L);
    }
}
