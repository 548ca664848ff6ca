package app.analytics;

/**
 * Hands a prepared request, with the app's consent, to the connected service.
 */
public final class RequestTask implements Runnable {
    public final ServiceClient client;
    public final AppMetadata request;

    public RequestTask(ServiceClient client, AppMetadata request, int kind) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void run() {
        // Sends only the request's consent. The message names the failure if the call fails.
        client.invoke("Failed to send consent settings to the service", s -> s.setConsent(request));
    }
}
