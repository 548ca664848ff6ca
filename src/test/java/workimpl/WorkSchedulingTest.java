/*
 * Tests, under Robolectric, the work runtime around WorkerRunner: delayed scheduling, starting
 * after an awaited future, storing or logging results, missing foreground info, charging
 * constraints, the serial queue and foreground notifications. W is the worker every runner builds
 * by class name; the static fields let tests steer it, starts counting startWork calls and state
 * giving the ForegroundState it reports. runner() makes a runner for W, drain() waits until a task
 * queued on the WorkManager has run, and run() executes an OpcodeRunnable and returns the newest
 * message logged under WorkerRunner.TAG.
 */
package workimpl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static work.WorkResult.FAILURE;
import static work.WorkResult.SUCCESS;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import androidx.work.Worker;
import app.dispatch.OpcodeRunnable;
import foreground.ForegroundDispatcher;
import futures.CancelledMarker;
import futures.ResultFuture;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import listenable.ListenableResult;
import model.WorkSpecEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import scheduling.DelayedScheduler;
import work.ForegroundState;
import work.WorkResult;
import workutils.ForegroundTask;
import workutils.SerialQueue;

@RunWith(RobolectricTestRunner.class)
public class WorkSchedulingTest {
    /**
     * Static because W is created from its class name, not by the test; tests that read these set
     * or reset them first.
     */
    static int starts;
    static ForegroundState state;

    public static class W extends Worker {
        public W(Parameters p) {
            super(p);
        }

        @Override
        public ListenableResult startWork() {
            starts++;
            return super.startWork();
        }

        @Override
        public WorkResult doWork() {
            return SUCCESS;
        }

        @Override
        public ResultFuture getForegroundInfoAsync() {
            ResultFuture f = new ResultFuture();
            f.set(state);
            // With no state set, the base Worker's future is returned instead, which the test
            // below expects to fail with an IllegalStateException cause.
            return state == null ? super.getForegroundInfoAsync() : f;
        }
    }

    Application context = RuntimeEnvironment.getApplication();
    WorkManager wm = new WorkManager(context);

    WorkerRunner runner(boolean charging) throws Exception {
        // The boolean picks whether the spec needs charging; the final true is passed unchanged
        // for every runner here.
        return new WorkerRunner(wm, new WorkSpecEntry(W.class.getName(), charging, true));
    }

    void drain() throws Exception {
        ResultFuture f = new ResultFuture();
        wm.execute(() -> f.set(null));
        // Blocks until the queued task has run, so the test can assert on work queued before it.
        f.get();
    }

    static ResultFuture done(Object value) {
        ResultFuture f = new ResultFuture();
        f.set(value);
        return f;
    }

    static String run(Object payload, Object target, int opcode) {
        new OpcodeRunnable(payload, target, opcode).run();
        // The tag's log list must hold at least one message, or get(size - 1) throws.
        return ShadowLog.getLogsForTag(WorkerRunner.TAG).get(ShadowLog.getLogsForTag(WorkerRunner.TAG).size() - 1).msg;
    }

    @Test
    public void delayedScheduleRunsWork() throws Exception {
        // Set before scheduling so the worker supplies a notification; exactly one is expected to
        // be posted.
        state = new ForegroundState(7, new Notification());
        WorkSpecEntry spec = runner(false).workSpec;
        new DelayedScheduler(wm).schedule(spec, 9);
        // Idling the looper for the same 9 ms as the schedule delay lets the delayed start run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9));
        assertEquals("Scheduling work " + spec.id, ShadowLog.getLogsForTag(DelayedScheduler.TAG).get(0).msg);
        assertEquals(SUCCESS, wm.processor.runners.get(spec.id).outcome.get());
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void workStartsAfterAwaitedFuture() throws Exception {
        starts = 0;
        WorkerRunner r = runner(false);
        ResultFuture awaited = new ResultFuture();
        // Opcode 3 is only a listener here, so W must not start until awaited is set.
        awaited.addListener(new OpcodeRunnable(r, awaited, 3));
        assertEquals(0, starts);
        awaited.set(null);
        assertEquals(SUCCESS, r.resultFuture.get());
        (r = runner(false)).resultFuture.cancel();
        run(r, awaited, 3);
        assertEquals(1, starts);
        // An awaited future holding an ExecutionException is expected to leave an Exception in the
        // runner's result future.
        run(r = runner(false), done(new ExecutionException(null)), 3);
        assertTrue(r.resultFuture.value instanceof Exception);
    }

    @Test
    public void resultIsStoredOrLogged() throws Exception {
        WorkerRunner r = runner(false);
        r.resultFuture.setFuture(done(SUCCESS));
        // Opcode 4 with "w" as target; the log messages below show "w" is used as the work's name.
        run(r, "w", 4);
        assertEquals(SUCCESS, r.result);
        (r = runner(false)).resultFuture.setFuture(done(null));
        assertEquals(W.class.getName() + " returned a null result. Treating it as a failure.", run(r, "w", 4));
        assertEquals(FAILURE, r.outcome.value);
        (r = runner(false)).resultFuture.cancel();
        assertEquals("w was cancelled", run(r, "w", 4));
        (r = runner(false)).resultFuture.setException(null);
        assertEquals("w failed because it threw an exception/error", run(r, "w", 4));
    }

    @Test
    public void expeditedWorkerWithoutForegroundInfoFails() throws Exception {
        state = null;
        // state is null, so the base future runs and reports the failure through get().
        ResultFuture f = runner(false).worker.getForegroundInfoAsync();
        assertTrue(assertThrows(ExecutionException.class, f::get).getCause() instanceof IllegalStateException);
    }

    @Test
    public void runningWorkWithConstraintsIsTrackedAndCancelledUnplugged() throws Exception {
        ForegroundDispatcher d = wm.foreground;
        WorkerRunner plain = runner(false);
        WorkerRunner charging = runner(true);
        // A sticky battery intent with no plugged extra reads as unplugged.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        for (WorkerRunner r : new WorkerRunner[] {plain, charging}) {
            // Opcode 6 runs once before the runner is registered in processor.runners and once
            // after, for both specs.
            new OpcodeRunnable(d, r.workSpec.id, 6).run();
            wm.processor.runners.put(r.workSpec.id, r);
            new OpcodeRunnable(d, r.workSpec.id, 6).run();
        }
        drain();
        // Unplugged, no tracking job or receiver remains, the charging runner is cancelled and the
        // plain one is left untouched.
        assertTrue(d.trackerJobs.isEmpty());
        assertTrue(shadowOf(context).getRegisteredReceivers().isEmpty());
        assertTrue(charging.resultFuture.value instanceof CancelledMarker);
        assertNull(plain.resultFuture.value);
        // Plugged value 1 means charging, so a new charging runner should be tracked, not
        // cancelled.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        wm.processor.runners.put((charging = runner(true)).workSpec.id, charging);
        new OpcodeRunnable(d, charging.workSpec.id, 6).run();
        drain();
        assertEquals(charging.workSpec, d.trackedSpecs.get(charging.workSpec.id));
        // Tracked specs and tracker jobs must stay keyed by the same work ids.
        assertEquals(d.trackedSpecs.keySet(), d.trackerJobs.keySet());
        assertNull(charging.resultFuture.value);
    }

    @Test
    public void serialQueueGoesOnPastAThrow() {
        // Runnable::run makes execute run tasks inline, so the nested throw reaches the caller;
        // the queue must still run the next task at once.
        SerialQueue queue = new SerialQueue(Runnable::run);
        assertThrows(RuntimeException.class, () -> queue.execute(() -> queue.execute(() -> {
            throw new RuntimeException();
        })));
        ResultFuture f = new ResultFuture();
        queue.execute(() -> f.set(1));
        assertEquals(1, f.value);
    }

    @Test
    public void cancelledOrMissingForegroundStateIsNotPosted() throws Exception {
        state = new ForegroundState(7, new Notification());
        WorkerRunner r = runner(false);
        ForegroundTask task = new ForegroundTask(wm, r.workSpec, r.worker);
        // With the task's future cancelled, even a valid state must post no notification.
        task.future.cancel();
        new OpcodeRunnable(task, done(state), 8).run();
        drain();
        assertEquals(0, shadowOf(context.getSystemService(NotificationManager.class)).size());
        // A null foreground state fails the task's future with a cause naming the worker class.
        new OpcodeRunnable(task = new ForegroundTask(wm, r.workSpec, r.worker), done(null), 8).run();
        assertEquals("Worker was marked important (" + W.class.getName() + ") but did not provide ForegroundInfo",
                ((Exception) task.future.value).getCause().getMessage());
    }
}
