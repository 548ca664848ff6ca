package coroutines;

/** A running job that can be cancelled. */
public interface JobHandle {
    /**
     * Stops the job. The handle from ConstraintTracking.listen unregisters its receiver.
     */
    void cancel();
}
