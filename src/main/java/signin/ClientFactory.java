package signin;

/** Builds the sign-in client. */
public interface ClientFactory {
    /**
     * Takes no arguments, so any client settings must come from the factory.
     */
    SignInClient create();
}
