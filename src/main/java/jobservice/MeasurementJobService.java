/*
 * Runs the upload job through the upload engine of the current analytics runtime. If there is no
 * runtime, service client or engine, it logs a warning and returns false, so the job ends without
 * running. Otherwise it posts the upload and then a completion task to the engine's scheduler and
 * returns true, which keeps the job open until onJobProcessed calls jobFinished.
 */
package jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import app.analytics.AnalyticsRuntime;
import app.analytics.JobServiceCallback;
import app.analytics.ServiceClient;
import app.analytics.UploadEngine;
import app.dispatch.OpcodeRunnable;

/**
 * The upload job: uploads through the running runtime's engine, then finishes the job.
 */
public final class MeasurementJobService extends JobService implements JobServiceCallback {
    @Override
    public final boolean onStartJob(JobParameters params) {
        AnalyticsRuntime runtime = AnalyticsRuntime.current;
        ServiceClient client = runtime == null ? null : runtime.serviceClient;
        UploadEngine engine = client == null ? null : client.engine;
        if (engine == null) {
            Log.w("FA", "No running upload engine, upload job not run");
            return false;
        }
        engine.getScheduler().post(new OpcodeRunnable(engine, engine::startUpload));
        // The holder carries this service to the completion task, which is posted after the upload
        // task.
        engine.getScheduler().post(new OpcodeRunnable(params, new JobCallbackHolder(this), 27));
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule the job when it is stopped.
        return false;
    }

    @Override
    public final void onJobProcessed(JobParameters params) {
        // false: no reschedule is requested for a processed job.
        jobFinished(params, false);
    }
}
