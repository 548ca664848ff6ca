package app.analytics;

import android.os.Build;

import java.util.TimeZone;

/** The device the app runs on: OS version, model and time zone offset. */
public final class EnvironmentInfo {
    public final AnalyticsRuntime runtime;
    public String osVersion;
    public String deviceModel;
    public long timeZoneOffsetMinutes;

    public EnvironmentInfo(AnalyticsRuntime runtime) {
        this.runtime = runtime;
    }

    public final void setUp() {
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        // getOffset includes daylight saving at that instant; for example, 19800000 / 60000 = 330
        // minutes, and integer division truncates -12600000 to -210.
        timeZoneOffsetMinutes = TimeZone.getDefault().getOffset(runtime.clock.currentTimeMillis()) / 60000;
    }
}
