package apiinternal;

import results.ConnectionOutcome;

/** Keeps a client's last connection failure. */
public final class ClientHandler {
    public ConnectionOutcome failure;

    /**
     * Only the outcome is kept; the exception is ignored and a later failure replaces the earlier
     * one.
     */
    public final void onConnectionFailed(ConnectionOutcome outcome, Exception exception) {
        failure = outcome;
    }
}
