/*
 * Chooses how events reach upload: getMode returns 2 when the BATCHING flag is on and 1 otherwise.
 * In batching, scheduleRetry asks JobScheduler to run the measurement job service after a delay;
 * prepare must run first, since it fetches the JobScheduler that scheduleRetry uses.
 */
package app.analytics;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * How events reach the upload: 1 through the service at once, 2 in batches that a JobScheduler
 * job (jobservice.MeasurementJobService) uploads.
 */
public final class UploadMode extends BaseComponent {
    public JobScheduler jobScheduler;

    public UploadMode(AnalyticsRuntime runtime) {
        super(runtime);
    }

    @Override
    public final boolean onInitialize() {
        return true;
    }

    public final void prepare() {
        jobScheduler = (JobScheduler) getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public final int getMode() {
        return getConfig().isEnabled(null, Flags.BATCHING) ? 2 : 1;
    }

    public final void scheduleRetry(long delayMillis) {
        Context context = getContext();
        // The job id is the package name's hash, so each call replaces any pending job of this app
        // rather than adding another; the job waits at least delayMillis and needs some network.
        jobScheduler.schedule(new JobInfo.Builder(context.getPackageName().hashCode(),
                new ComponentName(context, "jobservice.MeasurementJobService"))
                .setMinimumLatency(delayMillis)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }
}
