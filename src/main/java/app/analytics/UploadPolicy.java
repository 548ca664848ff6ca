package app.analytics;

/**
 * When the engine uploads next: one delayed upload task, armed for the configured interval.
 */
public final class UploadPolicy extends UploadComponent {
    public final DelayedTask uploadTask;

    public UploadPolicy(UploadEngine manager) {
        super(manager);
        uploadTask = new DelayedTask(this, manager.runtime, 1);
    }

    public final void scheduleNext() {
        // The flag value is cast to Long and unboxed, so it must be a non-null Long.
        uploadTask.schedule((Long) Flags.UPLOAD_INTERVAL.get(null));
    }
}
