package app.analytics;

/** Who the app is: its package, the app ids of its manifest, its client version and user token. */
public final class AppIdentity extends BaseComponent {
    public long cachedVersion;
    public String userToken;
    public long clientVersion;
    public String adMobAppId;
    private String googleAppId;
    private String packageName;

    public AppIdentity(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public boolean onInitialize() {
        packageName = getContext().getPackageName();
        googleAppId = ConfigStore.metaData.getString("google_app_id");
        adMobAppId = ConfigStore.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
        return true;
    }

    public String gmpAppId() {
        ensureRegistered();
        return googleAppId;
    }

    public String packageName() {
        ensureRegistered();
        return packageName;
    }

    public void resetIdentifiers() {
        getPrefs().appInstanceId.set(null);
    }
}
