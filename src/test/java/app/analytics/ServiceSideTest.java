/*
 * Exercises the service side of measurement: the UploadEngine and MeasurementServiceBinder that a
 * runtime's service client creates on reconnect. Binder calls queue work, so tests call sync
 * before reading results. Queries go through onWorker so they execute on the scheduler's thread.
 * The upload test points the "upload_url" meta-data at a local UploadServer and checks what it
 * received and the trigger URIs it returned.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import app.dispatch.OpcodeRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceSideTest {
    /**
     * Metadata for the calling app, with null in the consent slot; the consent test builds a copy
     * that carries a serialized denial there instead.
     */
    private final AppMetadata app = new AppMetadata("app.analytics.host", "1:1:android:1", null, 1L, null, null);
    private AnalyticsRuntime runtime;
    private UploadEngine engine;
    private MeasurementServiceBinder binder;

    @Before
    public void start() throws Exception {
        runtime = new AnalyticsRuntime(new RuntimeSettings(RuntimeEnvironment.getApplication(), 1L, null));
        // Reconnecting on the scheduler thread creates the engine and binder; sync lets their
        // startup finish before the fields are read.
        runtime.scheduler.call(() -> {
            runtime.serviceClient.reconnect();
            return null;
        });
        sync();
        engine = runtime.serviceClient.engine;
        binder = (MeasurementServiceBinder) runtime.serviceClient.service;
    }

    /**
     * Each empty call runs after everything queued before it, so three rounds give work posted by
     * earlier work a chance to run too.
     */
    private void sync() throws Exception {
        for (int i = 0; i < 3; i++) {
            runtime.scheduler.call(() -> null);
        }
    }

    /**
     * Returns the callable's result; if the callable throws, the error comes back wrapped in an
     * ExecutionException.
     */
    private Object onWorker(Callable<?> callable) throws Exception {
        return runtime.scheduler.call(callable);
    }

    @Test
    public void engineStartInitializesPrunesAndSchedules() throws Exception {
        assertTrue(engine.ready);
        assertEquals(5, engine.initializedComponents);
        assertEquals(engine.createdComponents, engine.initializedComponents);
        long firstRun = engine.uploadState.firstRun.get();
        assertNotEquals(0L, firstRun);
        assertNotEquals(0L, engine.uploadPolicy.uploadTask.scheduledAt);
        onWorker(() -> {
            // The rows are app id, URI, type and timestamp. 'u/old' has timestamp 0 and 'u/new'
            // has the current time, so the prune run by opcode 1 leaves only 'u/new' with type 2.
            // firstRun must stay unchanged.
            engine.database.getWritableDatabase().execSQL("INSERT INTO trigger_uris VALUES (?, 'u/old', 1, 0), (?, 'u/new', 2, ?)",
                    new Object[]{app.appId, app.appId, System.currentTimeMillis()});
            new OpcodeRunnable(engine, runtime, 1).run();
            return null;
        });
        List<UserAttribute> uris = binder.getTriggerUris(app);
        assertEquals(1, uris.size());
        assertEquals("u/new", uris.get(0).name);
        assertEquals(2, uris.get(0).type);
        assertEquals(firstRun, engine.uploadState.firstRun.get());
    }

    @Test
    public void handedRunnablesRunInOrder() throws Exception {
        List<Integer> ran = new ArrayList<>();
        // Posted runnables must run in posting order and leave the engine's pending queue empty.
        runtime.scheduler.post(new OpcodeRunnable(engine, () -> ran.add(1)));
        runtime.scheduler.post(new OpcodeRunnable(engine, () -> ran.add(2)));
        sync();
        assertEquals(Arrays.asList(1, 2), ran);
        assertTrue(engine.pendingRunnables.isEmpty());
    }

    @Test
    public void userPropertiesAreStoredQueriedAndRemoved() throws Exception {
        binder.setConsent(app);
        binder.setUserProperty(new PropertyRecord(app.appId, "app", "plan", "gold", 1L), app);
        binder.setUserProperty(new PropertyRecord(app.appId, "app", "level", 3L, 1L), app);
        // This record names other.app. Afterwards "plan" still reads "gold" for the host app, and
        // other.app has no entries.
        binder.setUserProperty(new PropertyRecord("other.app", "app", "plan", "x", 1L), app);
        sync();
        // Mode 0 with prefix "pl" returns a name-to-value map and only matches "plan". Mode 2 with
        // an empty prefix returns both records, with the long-valued "level" first.
        Map<?, ?> entries = (Map<?, ?>) onWorker(new QueryCallable(binder, app.appId, "app", "pl", 0));
        assertEquals(1, entries.size());
        assertEquals("gold", entries.get("plan"));
        List<?> records = (List<?>) onWorker(new QueryCallable(binder, app.appId, "app", "", 2));
        assertEquals(3L, ((PropertyRecord) records.get(0)).value.get());
        assertEquals(2, records.size());
        assertTrue(((List<?>) onWorker(new ResultCallable(binder, "other.app", 0))).isEmpty());
        // A null value with a later timestamp removes "plan", leaving one property.
        binder.setUserProperty(new PropertyRecord(app.appId, "app", "plan", null, 2L), app);
        sync();
        assertEquals(1, ((List<?>) onWorker(new ResultCallable(binder, app.appId, 0))).size());
    }

    @Test
    public void defaultParametersAreStoredAndClientCallFails() throws Exception {
        Bundle params = new Bundle();
        params.putString("tier", "pro");
        params.putLong("n", 1L);
        binder.setDefaultEventParameters(params, app);
        Bundle removal = new Bundle();
        // A null value for "n" removes that default, so only "tier" remains.
        removal.putString("n", null);
        binder.setDefaultEventParameters(removal, app);
        sync();
        Bundle stored = ((EventParams) onWorker(new ResultCallable(binder, app, 1))).values;
        assertEquals("pro", stored.getString("tier"));
        assertEquals(1, stored.size());
        // Mode 2 of ClientCallable fails on this side with "Unexpected call on client side".
        ExecutionException e = assertThrows(ExecutionException.class, () -> onWorker(new ClientCallable(binder, app, params, 2)));
        assertEquals("Unexpected call on client side", e.getCause().getMessage());
    }

    @Test
    public void appInstanceIdNeedsAnalyticsStorageConsent() throws Exception {
        // The id is stable across calls. It is null when the caller's consent denies analytics
        // storage, and after setConsent stores that denial it stays null even for metadata that
        // carries no consent.
        String id = binder.getAppInstanceId(app);
        assertNotNull(id);
        assertEquals(id, binder.getAppInstanceId(app));
        Bundle denied = new Bundle();
        denied.putString("analytics_storage", "denied");
        AppMetadata deniedApp = new AppMetadata(app.appId, app.gmpAppId, null, 1L, ConsentState.fromBundle(100, denied).serialize(), null);
        assertNull(binder.getAppInstanceId(deniedApp));
        binder.setConsent(deniedApp);
        assertNull(binder.getAppInstanceId(app));
    }

    @Test
    public void currentScreenIsClearedOnlyByItsOwner() throws Exception {
        // The clear from pkg.b must not drop pkg.a's screen; only pkg.a's own clear does.
        binder.setCurrentScreen(7L, "Home", "HomeActivity", "pkg.a");
        binder.setCurrentScreen(0L, null, null, "pkg.b");
        sync();
        assertEquals("Home", engine.activeScreen.screenName);
        assertEquals("pkg.a", engine.activeScreenOwner);
        binder.setCurrentScreen(0L, null, null, "pkg.a");
        sync();
        assertNull(engine.activeScreen);
    }

    @Test
    public void uploadSendsQueuedEventsAndDeletesWhatWasTaken() throws Exception {
        UploadServer server = new UploadServer();
        Bundle params = new Bundle();
        params.putString("screen_name", "Home");
        EventRecord event = new EventRecord("screen_view", new EventParams(params), "auto", System.currentTimeMillis());
        binder.logEvent(event, app);
        Callable<?> upload = () -> {
            engine.uploadPolicy.uploadTask.onRun();
            return null;
        };
        // The first run happens before upload_url is set, and the server records only the two
        // later uploads. The server's trigger URIs are stored with the source given (3) and queued
        // for the app, with the trigger task scheduled.
        onWorker(upload);
        ConfigStore.metaData.putString("upload_url", server.url());
        server.triggerUris.put(app.appId, Arrays.asList("{\"uri\":\"https://t.test/1\",\"source\":3}", "{\"uri\":\"https://t.test/2\"}"));
        onWorker(upload);
        binder.logEvent(event, app);
        onWorker(upload);
        server.stop();
        assertEquals(2, server.uploads.size());
        assertTrue(server.uploads.get(0).contains("\"name\":\"screen_view\""));
        assertEquals(2, binder.getTriggerUris(app).size());
        assertEquals(3, binder.getTriggerUris(app).get(0).type);
        assertEquals(app.appId, engine.pendingTriggerPackages.peek());
        assertNotEquals(0L, engine.triggerTask.scheduledAt);
    }

    @Test
    public void triggerBroadcastSendsOnePackagePerRunAndReschedules() throws Exception {
        onWorker(() -> {
            // Two packages are pending, but one run broadcasts only to the first.
            engine.pendingTriggerPackages.addAll(Arrays.asList("pkg.a", "pkg.b"));
            engine.triggerTask.onRun();
            return null;
        });
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("pkg.a", sent.get(0).getPackage());
        assertEquals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE", sent.get(0).getAction());
        assertNotEquals(0L, engine.lastTriggerBroadcastTime);
        onWorker(() -> {
            // With an empty queue and the schedule reset to 0, a run must still set a new
            // scheduled time.
            engine.pendingTriggerPackages.clear();
            engine.triggerTask.scheduledAt = 0L;
            engine.triggerTask.onRun();
            return null;
        });
        assertNotEquals(0L, engine.triggerTask.scheduledAt);
    }
}
