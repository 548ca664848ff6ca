/*
 * Runs one of four deferred jobs picked by kind, with two loosely typed arguments. Kind 0 queries
 * the database for an app id. Kind 1 wraps the app's stored Bundle in EventParams. Kind 2 returns
 * the app instance id only when analytics storage consent is granted both in the engine's stored
 * state and in the metadata's consent string. Any other kind loads the native library through
 * t4.e_2, hands further work to its executor, and resolves the files and code-cache directories
 * into a t4.d_2 inside a trace section.
 */
package app.analytics;

import android.content.Context;
import android.os.Trace;

import checks.Checks;

import io.flutter.util.TraceSection;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

public final class ResultCallable implements Callable {
    public final Object firstArg;
    public final int kind;
    public final Object secondArg;

    public ResultCallable(Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
    }

    @Override
    public final Object call() {
        Object first = this.firstArg;
        Object second = this.secondArg;
        switch (this.kind) {
            case 0:
                MeasurementServiceBinder binder = (MeasurementServiceBinder) first;
                binder.manager.ensureReady();
                LocalDatabase store = binder.manager.database;
                UploadEngine.verifyComponent(store);
                return store.queryForApp((String) second);
            case 1:
                MeasurementServiceBinder binder2 = (MeasurementServiceBinder) first;
                binder2.manager.ensureReady();
                String appId = ((AppMetadata) second).appId;
                return new EventParams(binder2.manager.loadBundle(appId));
            case 2:
                UploadEngine engine = (UploadEngine) first;
                AppMetadata metadata = (AppMetadata) second;
                String appId2 = metadata.appId;
                // checkNotEmpty runs on the app id before any consent lookup.
                Checks.checkNotEmpty(appId2);
                ConsentState consent = engine.getConsent(appId2);
                ConsentType consentType = ConsentType.ANALYTICS_STORAGE;
                // Both sources must grant ANALYTICS_STORAGE. If the stored consent grants it but
                // the metadata's consent string does not, null is still returned.
                if (!consent.isGranted(consentType) || !ConsentState.fromString(metadata.consentString, 100).isGranted(consentType)) {
                    engine.getLog().verbose.log("Analytics storage consent denied. Returning null app instance id");
                    return null;
                }
                return engine.loadAppInfo(metadata).getAppInstanceId();
            default:
                // begin is paired with Trace.endSection in the finally block, so the section
                // closes even when loading throws.
                TraceSection.begin("FlutterLoader initTask");
                try {
                    t4.e_2 loader = (t4.e_2) first;
                    try {
                        loader.engine.loadLibrary((Context) second);
                    } catch (UnsatisfiedLinkError e) {
                        // Only a missing libflutter.so becomes the detailed
                        // UnsupportedOperationException; other link errors are rethrown unchanged.
                        if (e.toString().contains("couldn't find \"libflutter.so\"") || e.toString().contains("dlopen failed: library \"libflutter.so\" not found")) {
                            String property = System.getProperty("os.arch");
                            String libraryDir = loader.paths.nativeLibraryDir;
                            File file = new File(libraryDir);
                            // list() returns null when the directory does not exist, but the
                            // listing is only printed when file.exists() is true.
                            String[] list = file.list();
                            StringBuilder sb = new StringBuilder("Could not load libflutter.so this is possibly because the application is running on an architecture that Flutter Android does not support (e.g. x86) see https://docs.flutter.dev/deployment/android#what-are-the-supported-target-architectures for more detail.\nApp is using cpu architecture: ");
                            sb.append(property);
                            sb.append(", and the native libraries directory (with path ");
                            sb.append(file.getAbsolutePath());
                            sb.append(") ");
                            sb.append(file.exists() ? "contains the following files: ".concat(Arrays.toString(list)) : "does not exist.");
                            throw new UnsupportedOperationException(sb.toString(), e);
                        }
                        throw e;
                    }
                    // updateRefreshRate and the executor task run only after a successful load,
                    // since a failed load leaves this block by throwing.
                    loader.engine.updateRefreshRate();
                    loader.executor.execute(new c.a_2(26, this));
                    Context context = (Context) second;
                    File filesDir = context.getFilesDir();
                    // Each directory falls back to a path built under m3.d_2.dataDir(context) when the
                    // platform returns null.
                    if (filesDir == null) {
                        filesDir = new File(m3.d_2.dataDir(context), "files");
                    }
                    String path = filesDir.getPath();
                    // The code cache falls back first to the regular cache directory and only then
                    // to a path under dataDir.
                    File codeCacheDir = context.getCodeCacheDir();
                    if (codeCacheDir == null) {
                        codeCacheDir = context.getCacheDir();
                    }
                    if (codeCacheDir == null) {
                        codeCacheDir = new File(m3.d_2.dataDir(context), "cache");
                    }
                    String codeCachePath = codeCacheDir.getPath();
                    File dir = context.getDir("flutter", Context.MODE_PRIVATE);
                    if (dir == null) {
                        dir = new File(m3.d_2.dataDir(context), "app_flutter");
                    }
                    dir.getPath();
                    return new t4.d_2(path, codeCachePath);
                } finally {
                    Trace.endSection();
                }
        }
    }
}
