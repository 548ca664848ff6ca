package app.analytics;

/**
 * Hands the app's current consent to the connected service.
 */
public final class ConsentUploadTask implements Runnable {
    public final ServiceClient client;

    public ConsentUploadTask(ServiceClient client, int kind) {
        this.client = client;
    }

    @Override
    public final void run() {
        // The request is built when the task runs, not when it is queued.
        client.invoke("Failed to send consent settings to the service", s -> s.setConsent(client.buildRequest(false)));
    }
}
