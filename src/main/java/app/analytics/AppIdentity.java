/*
 * Reads the app's package name and the two configured app ids when initialized; because
 * onInitialize returns true, register() leaves the component uninitialized for the start task to
 * finish.
 */
package app.analytics;

/** Who the app is: its package, the app ids of its manifest, its client version and user token. */
public final class AppIdentity extends BaseComponent {
    public long cachedVersion;
    public String userToken;
    public long clientVersion;
    public String adMobAppId;
    private String gmpAppId;
    private String packageName;

    public AppIdentity(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public final boolean onInitialize() {
        packageName = getContext().getPackageName();
        // Read from the static meta-data of the latest ConfigStore; a missing key gives null.
        gmpAppId = ConfigStore.metaData.getString("gmp_app_id");
        adMobAppId = ConfigStore.metaData.getString("admob_app_id");
        return true;
    }

    public final String gmpAppId() {
        ensureRegistered();
        return gmpAppId;
    }

    public final String packageName() {
        ensureRegistered();
        return packageName;
    }

    public final void resetIdentifiers() {
        // The stored instance id is cleared before the service is told to reset its own.
        getPrefs().appInstanceId.set(null);
        getServiceClient().resetAppInstanceId();
    }
}
