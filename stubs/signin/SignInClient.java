// Stand-in for the sign-in service's client: a plain client.
package signin;

/** Sign-in client. */
public final class SignInClient {
    public boolean disconnected;

    public void disconnect() {
        disconnected = true;
    }
}
