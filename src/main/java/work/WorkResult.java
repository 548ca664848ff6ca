package work;

/** How a worker's work ended. */
public enum WorkResult {
    /**
     * onWorkFinished falls back to FAILURE when no result was stored.
     */
    SUCCESS, FAILURE
}
