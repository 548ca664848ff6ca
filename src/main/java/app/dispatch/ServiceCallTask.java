/*
 * Sends the app's default event parameters to the connected service as one posted task.
 */
package app.dispatch;

import android.os.Bundle;

import app.analytics.AppMetadata;
import app.analytics.ServiceClient;

/**
 * Hands the app's default event parameters to the connected service.
 */
public final class ServiceCallTask implements Runnable {
    public final ServiceClient client;
    public final AppMetadata request;
    public final Bundle params;

    public ServiceCallTask(ServiceClient client, AppMetadata request, Bundle params, int kind) {
        this.client = client;
        this.request = request;
        this.params = params;
    }

    @Override
    public final void run() {
        // invoke uses the client's current service directly, so this task should run through
        // ServiceClient.enqueue, which holds it until the service is connected.
        client.invoke("Failed to send default event parameters to service", s -> s.setDefaultEventParameters(params, request));
    }
}
