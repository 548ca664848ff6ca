/*
 * Keeps a client's callbacks and scopes together with a sign-in client that the given factory
 * creates once, in the constructor.
 */
package apiinternal;

import signin.ClientFactory;
import signin.SignInClient;

import java.util.Set;

/** Signs a client in for its scopes. */
public final class SignInHandler {
    /**
     * Builds each client through SignInClient's no-argument constructor.
     */
    public static final ClientFactory DEFAULT_FACTORY = SignInClient::new;
    public final ConnectionCallbacks callbacks;
    public final Set scopes;
    public final SignInClient signInClient;

    public SignInHandler(ConnectionCallbacks callbacks, Set scopes, ClientFactory factory) {
        this.callbacks = callbacks;
        this.scopes = scopes;
        this.signInClient = factory.create();
    }
}
