package app.analytics;

import android.adservices.measurement.MeasurementManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.OutcomeReceiver;

import app.dispatch.OpcodeRunnable;

import com.google.android.gms.internal.measurement.m2_2;
import com.google.android.gms.internal.measurement.y2_2;

import java.util.EnumMap;
import java.util.PriorityQueue;

/**
 * Records what the app tells the runtime: consent, user properties, events, collection state and
 * the trigger URIs it registers with the platform. Its methods run on the worker thread.
 */
public final class EventRecorder extends BaseComponent {
    public y2_2 tcfListener;
    public DelayedRunner tcfTask;
    public DelayedRunner triggerTask;
    public m2_2 eventInterceptor;
    public final ConsentFlags consentFlags;
    /** A trigger URI registration failed and waits for a retry. */
    public boolean retryPending;
    /** The consent in force. */
    public ConsentState consent;
    public String appInstanceId;
    /**
     * Oldest timestamp first; 11 is the default PriorityQueue capacity.
     */
    private final PriorityQueue<UserAttribute> pendingTriggers = new PriorityQueue<>(11, (a, b) -> Long.compare(a.timestamp, b.timestamp));
    /**
     * True while one registration awaits its callback, so only one registration runs at a time.
     */
    private boolean registering;

    public EventRecorder(AnalyticsRuntime runtime) {
        super(runtime);
        consentFlags = new ConsentFlags(runtime);
    }

    @Override
    public final boolean onInitialize() {
        return false;
    }

    public final void setInitialConsent(ConsentState consent) {
        checkOnWorkerThread();
        this.consent = consent;
    }

    /**
     * Stores the consent when its source takes precedence over the stored one (a denial of
     * analytics storage drops the app instance id) and sends it to the service when asked.
     */
    public final void applyConsent(ConsentState consent, boolean send) {
        checkOnWorkerThread();
        PersistedState state = getPrefs();
        // A missing stored source counts as 100, so a proposed source up to 100 wins and a larger
        // one is ignored.
        if (!ConsentState.canOverride(consent.source, state.getPreferences().getInt("consent_source", 100))) {
            getLog().info.logValue(consent.source, "Lower precedence consent source ignored, proposed source");
            return;
        }
        // Settings and source are written in one edit so they stay paired; apply() writes them
        // asynchronously.
        state.getPreferences().edit().putString("consent_settings", consent.serialize()).putInt("consent_source", consent.source).apply();
        this.consent = consent;
        // Only an explicit denial drops the id; unset analytics storage keeps it.
        if (!consent.isGranted(ConsentType.ANALYTICS_STORAGE)) {
            state.appInstanceId.set(null);
            appInstanceId = null;
        }
        if (send) {
            ServiceClient client = getServiceClient();
            client.enqueue(new ConsentUploadTask(client, 0));
        }
    }

    /** Runs OpcodeRunnable case 22 now (on the worker thread) or posts it. */
    public final void applyDmaConsent(DmaConsent consent, boolean now) {
        run(new OpcodeRunnable(this, consent, 22), now);
    }

    public final void setUserProperty(String origin, String name, Object value, boolean now, long millis) {
        run(new DispatchRunnable(this, origin, name, value, millis, 1), now);
    }

    private void run(Runnable task, boolean now) {
        if (now) {
            // This runs on the calling thread, so the caller must already be on the worker thread.
            task.run();
        } else {
            getScheduler().post(task);
        }
    }

    /** Sends the property to the service (a null value removes it) while measurement is enabled. */
    public final void recordProperty(String origin, String name, Object value, long millis) {
        checkOnWorkerThread();
        if ("allow_personalized_ads".equals(name)) {
            // Stored even while measurement is disabled; Boolean.valueOf stores false for any text
            // other than "true" (any case).
            getPrefs().personalizedAds.set(value == null ? null : Boolean.valueOf(value.toString()));
        }
        if (runtime.isEnabled()) {
            ServiceClient client = getServiceClient();
            // One request is shared by the property record and the service call.
            AppMetadata request = client.buildRequest(false);
            PropertyRecord property = new PropertyRecord(request.appId, origin, name, value, millis);
            client.call("Failed to send user property to the service", s -> s.setUserProperty(property, request));
        }
    }

    /** Sends the event to the service; nothing is sent while measurement is disabled. */
    public final void logEvent(String origin, String name, Bundle params, long millis) {
        checkOnWorkerThread();
        if (!runtime.isEnabled()) {
            getLog().debug.logValue(name, "Measurement disabled, event not sent");
            return;
        }
        ServiceClient client = getServiceClient();
        AppMetadata request = client.buildRequest(false);
        EventRecord event = new EventRecord(name, new EventParams(params), origin, millis);
        client.call("Failed to send event to the service", s -> s.logEvent(event, request));
    }

    /**
     * Applies the TCF preferences' purpose 1 as ad storage consent (source 20) where GDPR applies;
     * the other stored consent types are kept.
     */
    public final void refreshTcf() {
        checkOnWorkerThread();
        SharedPreferences tcf = getPrefs().getTcfPreferences();
        // Missing purposes read as empty; like gdprApplies other than 1, this leaves consent
        // unchanged.
        String purposes = tcf.getString("IABTCF_PurposeConsents", "");
        if (tcf.getInt("IABTCF_gdprApplies", 0) != 1 || purposes.isEmpty()) {
            return;
        }
        // A copy of the stored settings, so only ad storage changes.
        EnumMap<ConsentType, ConsentValue> settings = new EnumMap<>(getPrefs().getConsent().settings);
        // Purpose 1 is the first character: '1' grants and any other character denies, so "0111"
        // denies.
        settings.put(ConsentType.AD_STORAGE, purposes.charAt(0) == '1' ? ConsentValue.GRANTED : ConsentValue.DENIED);
        // Source 20 cannot override a stored source below 20.
        applyConsent(new ConsentState(settings, 20), true);
    }

    public final void setAppInstanceId(String id) {
        appInstanceId = id;
    }

    /** Collection runs now, so it is no longer deferred. */
    public final void onCollectionEnabled() {
        checkOnWorkerThread();
        getLog().debug.log("Collection enabled");
        getPrefs().setDeferredCollection(false);
    }

    /** Stores the setting (null: the manifest's) when asked; events follow it at once. */
    public final void setCollectionEnabled(Boolean enabled, boolean store) {
        checkOnWorkerThread();
        getLog().debug.logValue(enabled, "Setting measurement enabled");
        if (store) {
            SharedPreferences.Editor editor = getPrefs().getPreferences().edit();
            (enabled == null ? editor.remove("measurement_enabled") : editor.putBoolean("measurement_enabled", enabled)).apply();
        }
        // Checked even when nothing is stored, against the current stored setting and the
        // manifest.
        if (runtime.isEnabled()) {
            onCollectionEnabled();
        }
    }

    /** Trigger URIs waiting for registration, oldest first. */
    public final PriorityQueue<UserAttribute> getPendingTriggers() {
        return pendingTriggers;
    }

    /** Registers the pending trigger URIs with the platform, one at a time, oldest first. */
    public final void processTriggers() {
        checkOnWorkerThread();
        UserAttribute trigger = pendingTriggers.peek();
        // Returns while a registration is in flight; that registration's success starts the next
        // one.
        if (registering || trigger == null) {
            return;
        }
        // Set before the platform call, because the failure paths below clear it on the same call
        // path.
        registering = true;
        // MeasurementManager needs API 33 (TIRAMISU); on older devices, or without the service,
        // the trigger counts as failed.
        MeasurementManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? getContext().getSystemService(MeasurementManager.class) : null;
        if (manager == null) {
            onTriggerRegistered(trigger, "no platform measurement service");
            return;
        }
        try {
            // Callbacks are posted to the worker thread, so onTriggerRegistered stays on the
            // worker thread.
            manager.registerTrigger(Uri.parse(trigger.name), getScheduler()::post, new OutcomeReceiver<Object, Exception>() {
                @Override
                public void onResult(Object result) {
                    onTriggerRegistered(trigger, null);
                }

                @Override
                public void onError(Exception error) {
                    onTriggerRegistered(trigger, error);
                }
            });
        } catch (RuntimeException e) {
            // A throwing call counts as a failed registration, which clears registering.
            onTriggerRegistered(trigger, e);
        }
    }

    /** A success stores the trigger's time for its type; a failure leaves it pending for a retry. */
    private void onTriggerRegistered(UserAttribute trigger, Object error) {
        registering = false;
        // On failure the trigger stays at the head of the queue, and nothing retries until
        // registerTriggerUris runs.
        if (error != null) {
            retryPending = true;
            getLog().warn.logValues(trigger.name, error, "Trigger URI registration failed");
            return;
        }
        // Removed only on success.
        pendingTriggers.remove(trigger);
        getPrefs().setTriggerTimestamp(trigger.type, trigger.timestamp);
        // Each success starts the next oldest trigger, until the queue empties or a call is in
        // flight.
        processTriggers();
    }

    /** Retries the pending registrations. */
    public final void registerTriggerUris() {
        checkOnWorkerThread();
        // Cleared before the retry; a new failure sets it again.
        retryPending = false;
        processTriggers();
    }
}
