package api;

import commoninternal.AccountAccessor;

import java.util.Set;

/** An API's own client, handed in by the caller. */
public interface ApiClient {
    /**
     * Tells whether this client needs the user signed in before it connects.
     */
    boolean requiresSignIn();

    void getRemoteService(AccountAccessor accessor, Set scopes);

    Set getDefaultScopes();

    void disconnect(String reason);
}
