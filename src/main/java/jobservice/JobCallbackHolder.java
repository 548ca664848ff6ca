package jobservice;

import app.analytics.JobServiceCallback;

/**
 * Carries the job service to the task that finishes its job.
 */
public final class JobCallbackHolder {
    /**
     * Carried to the posted finishing task, which reports back through onJobProcessed.
     */
    public final JobServiceCallback callback;

    public JobCallbackHolder(JobServiceCallback callback) {
        this.callback = callback;
    }
}
