package commoninternal;

import android.os.IBinder;

import results.ConnectionOutcome;

/** A resolved account's result and accessor binder. */
public final class ResolveAccountResponse {
    /**
     * A plain holder: both fields are null until whoever builds the response sets them.
     */
    public ConnectionOutcome connectionResult;
    public IBinder accessorBinder;
}
