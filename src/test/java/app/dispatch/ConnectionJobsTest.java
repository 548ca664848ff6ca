/*
 * Drives OpcodeRunnable cases 9 to 14 against connection objects under Robolectric. The cases
 * cover connection results from a fake ApiClient, listener notification, sign-in responses,
 * failure handling on an activity helper, and an IPC connection's bind, bad-binder and timeout
 * paths. The fake client records its calls in calls, and denied makes it throw SecurityException.
 * Failures are read back from the ClientHandler registered under key "k".
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import api.ApiClient;
import apiinternal.ClientHandler;
import apiinternal.ConnectionCallbacks;
import apiinternal.FailedConnection;
import apiinternal.LifecycleHelper;
import apiinternal.ListenerHolder;
import apiinternal.ListenerNotifier;
import apiinternal.SignInHandler;
import com.google.android.gms.common.api.GoogleApiActivity;
import commoninternal.AccessorStub;
import commoninternal.AccountAccessor;
import commoninternal.AccountAccessorProxy;
import commoninternal.ResolveAccountResponse;
import ipc.IpcClient;
import ipc.IpcConnection;
import ipc.PendingRequest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import results.ConnectionOutcome;
import signinresult.SignInResponse;

@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
    final List<Object> calls = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single-threaded executor given to the IpcClient; connectSendsQueue drains it with empty
     * tasks.
     */
    final ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor();
    final IpcConnection conn = new IpcConnection(new IpcClient(app, new Intent().setClassName("p", "p.S"), ex));
    final PendingRequest req = new PendingRequest(5, new Bundle());
    boolean denied;
    /**
     * Records the accessor and scopes it receives. Because requiresSignIn is false, a successful
     * connect passes a null accessor and the default scopes.
     */
    final ConnectionCallbacks cb = new ConnectionCallbacks(new ConnectionCallbacks.Manager(), "k", new ApiClient() {
        public boolean requiresSignIn() { return false; }
        public void getRemoteService(AccountAccessor a, Set s) {
            if (denied) {
                throw new SecurityException();
            }
            calls.addAll(Arrays.asList(a, s));
        }
        public Set getDefaultScopes() { return Set.of("d"); }
        public void disconnect(String r) { calls.add(r); }
    });
    final ClientHandler handler = new ClientHandler();
    { cb.manager.clients.put("k", handler); }

    void run(Object payload, Object target, int op) {
        new OpcodeRunnable(payload, target, op).run();
    }

    void connect(int code) {
        run(cb, new ConnectionOutcome(code), 11);
    }

    @Test
    public void connectResults() {
        // Code 0 reaches getRemoteService. With denied set, the SecurityException ends in
        // disconnect with the broker message and failure code 10. A non-zero code such as 7 is
        // reported as is.
        connect(0);
        denied = true;
        connect(0);
        assertEquals(Arrays.asList(null, Set.of("d"), "Failed to get service from broker."), calls);
        assertEquals(10, handler.failure.errorCode);
        connect(7);
        cb.manager.clients.clear();
        connect(8);
        assertEquals(7, handler.failure.errorCode);
    }

    @Test
    public void listenerNotified() {
        ListenerHolder holder = new ListenerHolder();
        ListenerNotifier notifier = calls::add;
        // With no listener set, nothing is notified. Once the holder has "l", it is passed on, and
        // an exception from the notifier propagates to the caller.
        run(notifier, holder, 12);
        holder.listener = "l";
        run(notifier, holder, 12);
        assertEquals(List.of("l"), calls);
        assertThrows(IllegalStateException.class, () -> run((ListenerNotifier) l -> { throw new IllegalStateException(); }, holder, 12));
    }

    /**
     * The overall sign-in result succeeds, and the account resolution carries the given code and
     * binder. The sign-in client must be disconnected after opcode 13 in every case.
     */
    void signIn(int resolveCode, IBinder binder, Set scopes) {
        SignInHandler signIn = new SignInHandler(cb, scopes, SignInHandler.DEFAULT_FACTORY);
        SignInResponse response = new SignInResponse();
        response.connectionResult = new ConnectionOutcome(0);
        ResolveAccountResponse account = response.resolveAccountResponse = new ResolveAccountResponse();
        account.connectionResult = new ConnectionOutcome(resolveCode);
        account.accessorBinder = binder;
        run(signIn, response, 13);
        assertTrue(signIn.signInClient.disconnected);
    }

    @Test
    public void signInResponses() {
        // A plain Binder is wrapped in an AccountAccessorProxy and passed to getRemoteService.
        // Resolve code 6 is reported as 6, and an AccessorStub binder gives failure code 4.
        cb.ready = true;
        signIn(0, new Binder(), Set.of("s"));
        assertTrue(calls.get(0) instanceof AccountAccessorProxy);
        signIn(6, null, null);
        assertEquals(6, handler.failure.errorCode);
        signIn(0, new AccessorStub(), null);
        assertEquals(4, handler.failure.errorCode);
    }

    @Test
    public void failureOnStartedHelper() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        LifecycleHelper helper = new LifecycleHelper(activity);
        FailedConnection failed = new FailedConnection();
        failed.clientId = 3;
        ConnectionOutcome outcome = failed.result = new ConnectionOutcome(4);
        // Before the activity is started, no dialog is shown. After start, one shows the error
        // code. checkActivities(true) makes Robolectric reject unresolvable activity starts, and
        // once a resolution is set, a GoogleApiActivity is started carrying the pending intent and
        // client id.
        run(helper, failed, 14);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.start();
        run(helper, failed, 14);
        assertEquals("Connection failed, error code 4", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(app).checkActivities(true);
        outcome.resolution = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        run(helper, failed, 14);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleApiActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(outcome.resolution, intent.getParcelableExtra("pending_intent"));
        assertEquals(3, intent.getIntExtra("failing_client_id", 0));
        assertFalse(intent.getBooleanExtra("notify_manager", true));
    }

    @Test
    public void connectSendsQueue() throws Exception {
        // The Messenger records each message's what, and bindService returns its binder. Idling
        // the main looper, draining the executor twice, then idling again lets the bind complete
        // and the queued request 5 be delivered.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), m -> calls.add(m.what)));
        shadowOf(app).setComponentNameAndServiceForBindService(null, service.getBinder());
        conn.send(req);
        shadowOf(Looper.getMainLooper()).idle();
        ex.submit(() -> 0).get();
        ex.submit(() -> 0).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(5), calls);
    }

    @Test
    public void badBinderFails() {
        // Neither a null binder nor a plain Binder gives a usable connection. Each moves the state
        // to 3 and fails the pending reply.
        for (IBinder binder : new IBinder[] {null, new Binder()}) {
            IpcConnection c = new IpcConnection(conn.client);
            PendingRequest r = new PendingRequest(1, null);
            c.send(r);
            run(binder, c, 9);
            assertEquals(3, c.state);
            assertTrue(r.reply.isCompletedExceptionally());
        }
    }

    @Test
    public void timeoutFailsPending() {
        // A timeout for request 1, which is not pending, leaves state 2. A timeout for pending
        // request 5 moves the state to 3 and fails its reply with the timeout message.
        conn.state = 2;
        conn.pendingRequests.put(5, req);
        run(new PendingRequest(1, null), conn, 10);
        assertEquals(2, conn.state);
        run(req, conn, 10);
        assertEquals(3, conn.state);
        assertEquals("Timed out waiting for response", assertThrows(ExecutionException.class, req.reply::get).getCause().getMessage());
    }
}
