package app.analytics;

/**
 * A screen of the app: its id, class and name.
 */
public final class ScreenInfo {
    /**
     * Fields are final, so a changed screen needs a new ScreenInfo.
     */
    public final long screenId;
    public final String screenClass;
    public final String screenName;

    public ScreenInfo(long screenId, String screenClass, String screenName) {
        this.screenId = screenId;
        this.screenClass = screenClass;
        this.screenName = screenName;
    }
}
