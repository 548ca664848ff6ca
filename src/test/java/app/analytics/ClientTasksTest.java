/*
 * Robolectric tests that drive an AnalyticsRuntime's tasks and check their visible effects in
 * preferences, the local database, FA-tag log lines and callbacks. Work goes through run, which
 * submits a task to the runtime scheduler and then waits through four empty calls before a test
 * asserts. main advances the main looper's clock and then settles the scheduler the same way.
 * Helper methods count log lines by prefix and count stored events by name.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import app.dispatch.OpcodeRunnable;

import com.google.android.gms.internal.measurement.c0_2;
import com.google.android.gms.internal.measurement.d0_2;
import com.google.android.gms.internal.measurement.m2_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import jobservice.JobCallbackHolder;
import jobservice.MeasurementJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ClientTasksTest {
    private AnalyticsRuntime rt;
    private EventRecorder rec;
    private PersistedState prefs;
    /**
     * start points the service at each test's runtime, so opcode-25 and opcode-18 tasks act on the
     * same recorder and log.
     */
    private final AppMeasurementDynamiteService service = new AppMeasurementDynamiteService();

    @Before
    public void start() throws Exception {
        rt = new AnalyticsRuntime(new RuntimeSettings(RuntimeEnvironment.getApplication(), 1L, null));
        rec = rt.recorder;
        prefs = rt.persistedState;
        service.runtime = rt;
        // An empty run lets the runtime's startup work settle before each test.
        run(() -> { });
    }

    private void run(Runnable task) throws Exception {
        rt.scheduler.call(Executors.callable(task));
        // Each empty call waits behind earlier scheduler work, giving tasks queued by the first
        // task a chance to finish.
        for (int i = 0; i < 4; i++) {
            rt.scheduler.call(() -> null);
        }
    }

    private void main(long millis) throws Exception {
        // Runs the main-looper tasks that become due within millis, such as postDelayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        run(() -> { });
    }

    private long logged(String message) {
        // Counts FA-tag log lines whose message starts with the given prefix.
        return ShadowLog.getLogsForTag("FA").stream().filter(l -> l.msg.startsWith(message)).count();
    }

    private LocalDatabase db() {
        return rt.serviceClient.engine.database;
    }

    private long events(String name) throws Exception {
        // Matches the name in double quotes, so "on" becomes the pattern %"on"%. The query runs on
        // the scheduler.
        return rt.scheduler.call(() -> DatabaseUtils.queryNumEntries(db().getWritableDatabase(),
                "events", "data LIKE ?", new String[]{"%\"" + name + "\"%"}));
    }

    @Test
    public void pauseAndResume() throws Exception {
        MeasurementController c = rt.activityMonitor;
        run(new ActivityStateRunnable(c, 100L, 1));
        run(new ActivityStateRunnable(c, 200L, 0));
        main(2000);
        // Two seconds after the kind-1 then kind-0 pair, the runtime is not in the background and
        // a session id is stored.
        assertFalse(prefs.inBackground.get());
        assertNotEquals(0L, prefs.sessionId.get());
        run(new ActivityStateRunnable(c, 300L, 1));
        main(2000);
        // A kind-1 call followed by two seconds of main-looper time sets inBackground.
        assertTrue(prefs.inBackground.get());
        run(new ActivityStateRunnable(c, 5000L, 0));
        assertFalse(prefs.inBackground.get());
        assertFalse(c.isForeground);
        // The session start time is the 5000 passed with the last kind-0 call.
        assertEquals(5000L, c.sessionState.startTime);
    }

    @Test
    public void delayedRunnables() throws Exception {
        SharedPreferences tcf = prefs.getTcfPreferences();
        // commit writes synchronously, so the TCF values are in place before the cancel and main.
        tcf.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "1").commit();
        rec.tcfTask.cancel();
        main(1000);
        assertEquals(100, prefs.getConsent().source);
        // Applies consent parsed from "010" with 30, then changes the purpose string. After one
        // second, neither storage type reads as granted.
        run(() -> rec.applyConsent(ConsentState.fromString("010", 30), false));
        tcf.edit().putString("IABTCF_PurposeConsents", "0").commit();
        main(1000);
        assertEquals(0L, rec.tcfTask.scheduledAt);
        assertFalse(prefs.getConsent().isGranted(ConsentType.AD_STORAGE));
        assertFalse(prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE));
        // A 10 ms session timeout, fired by idling the main looper for 10 ms, must record an
        // elapsed time.
        run(() -> rt.activityMonitor.sessionState.timeoutTask.schedule(10L));
        main(10);
        assertNotEquals(0L, rt.elapsedTimeRecorder.lastElapsedTime);
    }

    @Test
    public void userToken() throws Exception {
        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> second = new AtomicReference<>();
        // The id obtained first must match the stored one after the opcode-19 task with "a". With
        // "b" the stored id is cleared, and a new request then yields a different id.
        run(() -> rt.serviceClient.requestAppInstanceId(first));
        run(new OpcodeRunnable("a", rec, 19));
        assertEquals(first.get(), prefs.appInstanceId.get());
        run(new OpcodeRunnable("b", rec, 19));
        assertNull(prefs.appInstanceId.get());
        run(() -> rt.serviceClient.requestAppInstanceId(second));
        assertNotNull(first.get());
        assertNotEquals(first.get(), second.get());
    }

    @Test
    public void newerTriggersWaitForRetry() throws Exception {
        run(rt.serviceClient::reconnect);
        run(() -> {
            // The stored timestamp for 1 is 100, and the rows carry 1 or 2 with times 50, 200 and
            // 10. Two fetches must leave 2 pending triggers and a retry flagged.
            prefs.setTriggerTimestamp(1, 100L);
            db().getWritableDatabase().execSQL("INSERT INTO trigger_uris VALUES (?1, 'a', 1, 50), (?1, 'b', 1, 200), (?1, 'c', 2, 10)", new Object[]{rt.context.getPackageName()});
        });
        for (int i = 0; i < 2; i++) {
            // Run directly on the test thread, as AppReceiver runs it on a thread of its own. The
            // empty run lets its follow-up work finish.
            new TriggerFetchTask(rec, 0).run();
            run(() -> { });
        }
        assertEquals(2, rec.getPendingTriggers().size());
        assertTrue(rec.retryPending);
    }

    @Test
    public void sessionIdUnlessDenied() throws Exception {
        List<Bundle> got = new ArrayList<>();
        c0_2 callback = got::add;
        run(() -> {
            // Both values are written inside a scheduler task, before the opcode-21 request reads
            // them.
            prefs.sessionId.set(42L);
            prefs.sessionTimestamp.set(System.currentTimeMillis());
        });
        run(new OpcodeRunnable(rec, callback, 21));
        ConsentState denied = new ConsentState(0);
        denied.settings.put(ConsentType.ANALYTICS_STORAGE, ConsentValue.DENIED);
        run(() -> rec.applyConsent(denied, false));
        run(new OpcodeRunnable(rec, callback, 21));
        // The first callback bundle carries 42 under "r". After analytics storage is denied, the
        // callback receives null.
        assertEquals(42L, got.get(0).getLong("r"));
        assertNull(got.get(1));
    }

    @Test
    public void dmaConsentPrecedence() throws Exception {
        String granted = new DmaConsent(true, 0, null, null).serialized;
        run(() -> rec.applyDmaConsent(DmaConsent.parse(granted), true));
        // A later non-granted consent passed with false must not replace the granted one applied
        // with true, in either the preferences or the database.
        run(() -> rec.applyDmaConsent(new DmaConsent(false, 50, null, null), false));
        assertEquals(granted, prefs.getPreferences().getString("dma_consent_settings", null));
        assertEquals(granted, rt.scheduler.call(() -> db().appValue(rt.context.getPackageName(), "dma_consent")));
    }

    @Test
    public void collectionSetting() throws Exception {
        // Opcode 23 with false and then true: only the event logged while it is true reaches the
        // database.
        run(new OpcodeRunnable(rec, false, 23));
        run(() -> rec.logEvent("app", "off", new Bundle(), 1L));
        run(new OpcodeRunnable(rec, true, 23));
        run(() -> rec.logEvent("app", "on", new Bundle(), 1L));
        assertEquals(0, events("off"));
        assertEquals(1, events("on"));
    }

    @Test
    public void screenChangeAndUserProperty() throws Exception {
        Bundle params = new Bundle();
        params.putString("screen_name", "x");
        // Dispatching with kind 2 must remove screen_name from the caller's bundle, store one
        // screen_view and make Main the active screen.
        run(new DispatchRunnable(rt.screenTracker, params, new ScreenInfo(7L, "C", "Main"), null, 1L, 2));
        assertFalse(params.containsKey("screen_name"));
        assertEquals(1, events("screen_view"));
        assertEquals("Main", rt.serviceClient.engine.activeScreen.screenName);
        // Dispatching with kind 1 must leave v as the first stored value for the package.
        run(new DispatchRunnable(rec, "app", "p", "v", 1L, 1));
        assertEquals("v", rt.scheduler.call(() -> db().queryForApp(rt.context.getPackageName())).get(0).value.get());
    }

    @Test
    public void currentScreenAndMissingService() throws Exception {
        ServiceClient client = rt.serviceClient;
        run(client::reconnect);
        // A null screen after a real one clears the engine's active screen. Sending while
        // disconnected logs one failure.
        run(new OpcodeRunnable(client, new ScreenInfo(7L, "C", "Main"), 24));
        run(new OpcodeRunnable(client, null, 24));
        assertNull(client.engine.activeScreen);
        run(client::disconnect);
        run(new OpcodeRunnable(client, null, 24));
        assertEquals(1, logged("Failed to send current screen to service"));
    }

    @Test
    public void interceptorStateCheck() throws Exception {
        m2_2 first = new m2_2();
        run(new OpcodeRunnable(service, first, 25));
        // Setting the same interceptor twice is accepted. A different one fails and reaches the
        // test as the scheduler's ExecutionException, and null then clears it.
        run(new OpcodeRunnable(service, first, 25));
        ExecutionException e = assertThrows(ExecutionException.class, () -> run(new OpcodeRunnable(service, new m2_2(), 25)));
        assertEquals("EventInterceptor already set.", e.getCause().getMessage());
        run(new OpcodeRunnable(service, null, 25));
        assertNull(rec.eventInterceptor);
    }

    @Test
    public void disconnectReconnectsOnce() throws Exception {
        ServiceClient client = rt.serviceClient;
        run(client::reconnect);
        run(() -> {
            // Two disconnect callbacks in one task log a single disconnect message, and the client
            // ends with a MeasurementServiceBinder as its service.
            client.connection.onServiceDisconnected(null);
            client.connection.onServiceDisconnected(null);
        });
        assertEquals(1, logged("Disconnected from device MeasurementService"));
        assertTrue(client.service instanceof MeasurementServiceBinder);
    }

    @Test
    public void jobCallbackAndServiceLambda() throws Exception {
        MeasurementJobService job = Robolectric.setupService(MeasurementJobService.class);
        // The completion task runs directly with null parameters, and the Robolectric shadow
        // records the jobFinished call.
        new OpcodeRunnable(null, new JobCallbackHolder(job), 27).run();
        assertTrue(shadowOf(job).getIsJobFinished());
        int[] calls = {0};
        // The first lambda runs once. The throwing one is caught and logged once instead of
        // propagating.
        new OpcodeRunnable((d0_2) () -> calls[0]++, service, 18).run();
        new OpcodeRunnable((d0_2) () -> {
            throw new RemoteException();
        }, service, 18).run();
        assertEquals(1, calls[0]);
        assertEquals(1, logged("Failed to call IDynamiteUploadBatchesCallback"));
    }
}
