/*
 * Starts an AnalyticsRuntime under Robolectric with per-test manifest meta-data and preferences,
 * then checks what the start stored in "app.analytics.prefs", what it logged under tag "FA", and
 * which service, receiver and job it set up. Each test writes meta-data into the package info
 * before calling start. Some tests start several runtimes in a row against the same preferences,
 * to see how a later start reacts to the state an earlier one left.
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

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import app.dispatch.OpcodeRunnable;
import com.google.android.gms.internal.measurement.j0_2;

import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** OpcodeRunnable case 16: the start of an AnalyticsRuntime, configured by manifest meta-data. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeStartTest {
    /**
     * Used as the "gmp_app_id" meta-data and expected back unchanged in the stored preferences.
     */
    private static final String GMP = "1:1:android:aa";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The mutable package info from Robolectric's package manager shadow, so meta-data and
     * requestedPermissions changed here are what the runtime reads at start.
     */
    private final PackageInfo pkg = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    private final SharedPreferences prefs = app.getSharedPreferences("app.analytics.prefs", 0);

    /**
     * Creates the bundle on first use because the default package info can have no metaData.
     */
    private Bundle meta() {
        if (pkg.applicationInfo.metaData == null) {
            pkg.applicationInfo.metaData = new Bundle();
        }
        return pkg.applicationInfo.metaData;
    }

    private AnalyticsRuntime start(j0_2 params) throws Exception {
        // The version 114010 passed here is the one expected in the "App measurement initialized"
        // log line.
        AnalyticsRuntime runtime = new AnalyticsRuntime(new RuntimeSettings(app, 114010L, params));
        // The test relies on these two empty calls to the scheduler: the start work queued before
        // them, and work that it queues in turn, must have run before any assertion reads state.
        runtime.scheduler.call(() -> null);
        runtime.scheduler.call(() -> null);
        return runtime;
    }

    /**
     * Joins messages with a newline so a test can match several consecutive log lines as one
     * substring, as the permission test does.
     */
    private String logs() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    /**
     * A consent bundle in the same key/value form used both for stored consent and for the init
     * parameters.
     */
    private static Bundle analyticsDenied() {
        Bundle bundle = new Bundle();
        bundle.putString("analytics_storage", "denied");
        return bundle;
    }

    private boolean analyticsGranted() {
        return ConsentState.fromString(prefs.getString("consent_settings", null), 0).isGranted(ConsentType.ANALYTICS_STORAGE);
    }

    @Test
    public void healthyStartStoresStateAndLogs() throws Exception {
        meta().putString("gmp_app_id", GMP);
        AnalyticsRuntime runtime = start(null);
        String log = logs();
        assertTrue(log.contains("App measurement initialized, version: 114010"));
        assertTrue(log.contains("setprop debug.firebase.analytics.app " + app.getPackageName()));
        assertFalse(log.contains("Not all components initialized"));
        // Every expected component must report as initialized; the log must also lack the "Not all
        // components initialized" warning.
        assertEquals(runtime.expectedComponents, runtime.initializedComponents.get());
        assertEquals(GMP, prefs.getString("gmp_app_id", null));
        assertEquals(runtime.startTime, prefs.getLong("first_open_time", 0));
        assertFalse(prefs.getBoolean("deferred_analytics_collection", true));
        assertTrue(prefs.getBoolean("startup_complete", false));
        assertTrue(runtime.serviceClient.service instanceof MeasurementServiceBinder);
        // Runs opcode 16 again on the scheduler thread for a runtime that has already started; the
        // thrown error reaches the test wrapped in an ExecutionException.
        ExecutionException e = assertThrows(ExecutionException.class, () -> runtime.scheduler.call(() -> {
            new OpcodeRunnable(runtime, new RuntimeSettings(app, 1L, null), 16).run();
            return null;
        }));
        assertEquals("Can't initialize twice", e.getCause().getMessage());
    }

    @Test
    public void manifestConsentDefaultsApplyWithSourceMinus10() throws Exception {
        meta().putString("gmp_app_id", GMP);
        // Manifest defaults are stored with consent source -10. Denying analytics storage clears
        // the stale "old" app_instance_id, and the ad_user_data default lands in the DMA settings
        // with the same source.
        meta().putBoolean("google_analytics_default_allow_analytics_storage", false);
        meta().putBoolean("google_analytics_default_allow_ad_user_data", true);
        prefs.edit().putString("app_instance_id", "old").commit();
        start(null);
        assertEquals(-10, prefs.getInt("consent_source", 100));
        assertFalse(analyticsGranted());
        assertNull(prefs.getString("app_instance_id", null));
        DmaConsent dma = DmaConsent.parse(prefs.getString("dma_consent_settings", null));
        assertEquals(-10, dma.source);
        assertEquals(ConsentValue.GRANTED, dma.settings.get(ConsentType.AD_USER_DATA));
        // A second start that allows analytics storage creates an app_instance_id again.
        meta().putBoolean("google_analytics_default_allow_analytics_storage", true);
        start(null);
        assertNotNull(prefs.getString("app_instance_id", null));
        // A third start with a different app id still applies the manifest's denial.
        meta().putBoolean("google_analytics_default_allow_analytics_storage", false);
        meta().putString("gmp_app_id", "1:1:android:bb");
        start(null);
        assertFalse(analyticsGranted());
    }

    @Test
    public void storedConsentIsResetWhenAGmpAppIdIsSet() throws Exception {
        meta().putString("gmp_app_id", GMP);
        // Stored consent from source 30 denies analytics. After a start with a gmp_app_id and no
        // manifest consent keys, the source is -10 and analytics is granted.
        prefs.edit().putInt("consent_source", 30).putString("consent_settings", ConsentState.fromBundle(30, analyticsDenied()).serialize()).commit();
        start(null);
        assertEquals(-10, prefs.getInt("consent_source", 100));
        assertTrue(analyticsGranted());
    }

    @Test
    public void initBundleGivesConsentWithoutGmpAppId() throws Exception {
        // With only an AdMob id, consent comes from the init bundle: source 30, analytics denied,
        // and ad_personalization granted, which is stored as allow_personalized_ads true.
        meta().putString("admob_app_id", "ca-app-pub-1~2");
        Bundle params = analyticsDenied();
        params.putString("ad_personalization", "granted");
        start(new j0_2("app", params));
        assertEquals(30, prefs.getInt("consent_source", 100));
        assertFalse(analyticsGranted());
        assertTrue(prefs.getBoolean("allow_personalized_ads", false));
        assertEquals("ca-app-pub-1~2", prefs.getString("admob_app_id", null));
    }

    @Test
    public void appIdChangeClearsStoredStateButMeasurementEnabled() throws Exception {
        meta().putString("gmp_app_id", "1:1:android:old");
        start(null);
        String oldId = prefs.getString("app_instance_id", null);
        // State that the second start, with a new gmp_app_id, is checked against:
        // measurement_enabled must survive, first_open_time must become the new start time, and
        // app_instance_id must be regenerated.
        prefs.edit().putBoolean("measurement_enabled", true).putLong("first_open_time", 5L).putLong("session_id", 9L).commit();
        meta().putString("gmp_app_id", GMP);
        AnalyticsRuntime runtime = start(null);
        assertTrue(logs().contains("Rechecking which service to use due to a GMP App Id change"));
        assertEquals(GMP, prefs.getString("gmp_app_id", null));
        assertTrue(prefs.getBoolean("measurement_enabled", false));
        assertEquals(runtime.startTime, prefs.getLong("first_open_time", 0));
        assertNotNull(oldId);
        assertNotNull(prefs.getString("app_instance_id", null));
        assertNotEquals(oldId, prefs.getString("app_instance_id", null));
    }

    @Test
    public void deactivatedMeasurementLogsWhyUploadingIsNotPossible() throws Exception {
        meta().putString("gmp_app_id", GMP);
        meta().putBoolean("firebase_analytics_collection_deactivated", true);
        // No requested permissions, so both missing-permission lines are logged in this order
        // before the disabled message. The app id is then not stored, yet startup_complete is
        // still set.
        pkg.requestedPermissions = new String[0];
        start(null);
        String log = logs();
        assertTrue(log.contains("App is missing INTERNET permission\nApp is missing ACCESS_NETWORK_STATE permission\n"
                + "Uploading is not possible. App measurement disabled"));
        assertNull(prefs.getString("gmp_app_id", null));
        assertTrue(prefs.getBoolean("startup_complete", false));
    }

    @Test
    public void triggersAndBatchingRegisterTheReceiverAndScheduleTheUpload() throws Exception {
        meta().putString("gmp_app_id", GMP);
        meta().putBoolean("trigger_uris", true);
        meta().putBoolean("batching", true);
        // The upload interval in milliseconds is expected as the upload job's minimum latency.
        meta().putInt("upload_interval", 60000);
        AnalyticsRuntime runtime = start(null);
        assertTrue(logs().contains("Registered app receiver"));
        assertTrue(shadowOf(app).getRegisteredReceivers().get(0).intentFilter.hasAction("com.google.android.gms.measurement.BATCHES_AVAILABLE"));
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals("jobservice.MeasurementJobService", job.getService().getClassName());
        assertEquals(60000L, job.getMinLatencyMillis());
        assertTrue(runtime.recorder.triggerTask.scheduledAt != 0L);
    }
}
