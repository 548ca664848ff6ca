/*
 * Links one API client and its key to a manager shared between clients, so that a sign-in failure
 * reaches whichever ClientHandler the manager holds under the same key.
 */
package apiinternal;

import api.ApiClient;
import commoninternal.AccountAccessor;
import results.ConnectionOutcome;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A client's connection state. */
public final class ConnectionCallbacks {
    public final Manager manager;
    public final Object apiKey;
    public final ApiClient client;
    public boolean ready;
    public AccountAccessor accountAccessor;
    public Set scopes;

    /** Client handlers by key. */
    public static final class Manager {
        /**
         * A concurrent map, so lookups such as the one in onSignInFailed can run while other
         * threads update it; it rejects null keys.
         */
        public final Map<Object, ClientHandler> clients = new ConcurrentHashMap<>();
    }

    public ConnectionCallbacks(Manager manager, Object apiKey, ApiClient client) {
        this.manager = manager;
        this.apiKey = apiKey;
        this.client = client;
    }

    /**
     * With no handler under apiKey, the failure is dropped.
     */
    public final void onSignInFailed(ConnectionOutcome outcome) {
        ClientHandler handler = manager.clients.get(apiKey);
        if (handler != null) {
            handler.onConnectionFailed(outcome, null);
        }
    }
}
