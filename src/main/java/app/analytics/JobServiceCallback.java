package app.analytics;

import android.app.job.JobParameters;

/**
 * Told when an upload job's work is done.
 */
public interface JobServiceCallback {
    /**
     * Called when the upload work for the given job is finished.
     */
    void onJobProcessed(JobParameters params);
}
