package apiinternal;

import results.ConnectionOutcome;

/** A client's connection failure. */
public final class FailedConnection {
    public ConnectionOutcome result;
    /**
     * No range is checked here; any int is accepted.
     */
    public int clientId;
}
