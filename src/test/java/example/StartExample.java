/*
 * Starts an AnalyticsRuntime on the Robolectric application with settings built from it, 1L and
 * null, then prints the start's "App measurement initialized" log lines and the persisted
 * first-open and startup flags.
 */
package example;

import android.app.Application;

import app.analytics.AnalyticsRuntime;
import app.analytics.RuntimeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The short example: starts a runtime on the host's application and prints what its start did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsRuntime runtime = new AnalyticsRuntime(new RuntimeSettings(app, 1L, null));
        // An empty task goes through scheduler.call, so the logs and flags below are read only
        // after that call returns.
        runtime.scheduler.call(() -> null);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.startsWith("App measurement initialized")) {
                System.out.println(item.msg);
            }
        }
        System.out.println("First open: " + runtime.persistedState.firstOpen.get());
        System.out.println("Start complete: " + runtime.persistedState.startupFlag.get());
    }
}
