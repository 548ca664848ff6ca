/*
 * Answers the runtime's platform questions through PackageManager and Build: whether a permission
 * is granted, whether the app's receiver and job service are enabled, and the installed Google
 * Play services version. It also detects a change of stored app id, returns a long to a wrapper
 * callback in a Bundle and filters event parameters. getGmsVersion reads a cached value that
 * initializeUtils fills, so it stays 0 until that runs.
 */
package app.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.c0_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime's helpers that ask the platform: permissions, declared components, the device's
 * measurement service version; and event parameters.
 */
public final class MeasurementUtils extends BaseComponent {
    private int gmsVersion;

    public MeasurementUtils(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public final boolean onInitialize() {
        return true;
    }

    public final void initializeUtils() {
        try {
            // Dividing versionCode by 1000 drops its last three digits, so 231234567 becomes
            // 231234; a missing package leaves 0.
            gmsVersion = getContext().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            gmsVersion = 0;
        }
    }

    public final int getGmsVersion() {
        return gmsVersion;
    }

    public final boolean isDebugApp(String packageName, String debugApp) {
        // True only when debugApp is non-empty and equal to the package name, so null or empty
        // never matches.
        return !TextUtils.isEmpty(debugApp) && debugApp.equals(packageName);
    }

    public final boolean hasPermission(String permission) {
        Context context = getContext();
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        // The component is looked up in the app's own package; one that is not declared counts as
        // not enabled.
        return isDeclared(context, "receivers.AppReceiver", true);
    }

    public static boolean isServiceEnabled(Context context) {
        return isDeclared(context, "jobservice.MeasurementJobService", false);
    }

    private static boolean isDeclared(Context context, String className, boolean receiver) {
        ComponentName name = new ComponentName(context, className);
        PackageManager manager = context.getPackageManager();
        try {
            // ComponentInfo.enabled reflects the manifest's android:enabled attribute, not a state
            // changed later through setComponentEnabledSetting.
            return (receiver ? manager.getReceiverInfo(name, 0) : manager.getServiceInfo(name, 0)).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The id in use (GMP, else AdMob) differs from a stored one. */
    public static boolean appIdsChanged(String gmpAppId, String storedGmpAppId, String adMobAppId, String storedAdMobAppId) {
        // Each side uses its GMP id if present, else its AdMob id, and nothing stored gives false.
        // For example, a stored GMP "a" against a current AdMob-only "b" gives true.
        String current = TextUtils.isEmpty(gmpAppId) ? adMobAppId : gmpAppId;
        String stored = TextUtils.isEmpty(storedGmpAppId) ? storedAdMobAppId : storedGmpAppId;
        return !TextUtils.isEmpty(stored) && !stored.equals(current);
    }

    public final long triggerSupportLevel() {
        // 1 from Android 11 (API 30) onward, else 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 1L : 0L;
    }

    public final void sendLong(c0_2 callback, long value) {
        Bundle result = new Bundle();
        // The value goes under key "r"; a RemoteException from the callback is logged, not
        // rethrown.
        result.putLong("r", value);
        try {
            callback.a(result);
        } catch (RemoteException e) {
            getLog().error.logValue(e, "Error returning long value to wrapper");
        }
    }

    public final Bundle buildEventParams(String eventName, Bundle params, List<String> allowed, boolean keepInternal) {
        // Works on a copy, so the caller's bundle is left unchanged, and a null bundle gives an
        // empty result.
        Bundle result = params == null ? new Bundle() : new Bundle(params);
        // The keys are copied into a list first because removing from the bundle while iterating
        // its keySet would break the loop.
        for (String key : new ArrayList<>(result.keySet())) {
            // A key is dropped when an allow-list lacks it, or when it starts with an underscore
            // and keepInternal is false. With allowed [a] and keepInternal false, keys a, b and _c
            // keep only a; with allowed null, b stays and _c goes.
            if ((allowed != null && !allowed.contains(key)) || (!keepInternal && key.startsWith("_"))) {
                getLog().warn.logValues(eventName, key, "Dropping event parameter");
                result.remove(key);
            }
        }
        return result;
    }
}
