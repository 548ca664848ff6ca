/*
 * Holds the two parts of a sign-in reply: the connection outcome and the account resolution.
 */
package signinresult;

import commoninternal.ResolveAccountResponse;
import results.ConnectionOutcome;

/** A sign-in result. */
public final class SignInResponse {
    public ConnectionOutcome connectionResult;
    public ResolveAccountResponse resolveAccountResponse;
}
