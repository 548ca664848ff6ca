package app.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.dispatch.OpcodeRunnable;

/**
 * The service client's connection: each event is handled on the worker thread, a disconnect by
 * OpcodeRunnable case 26.
 */
public final class ServiceConnectionHandler implements ServiceConnection {
    public final ServiceClient client;

    public ServiceConnectionHandler(ServiceClient client) {
        this.client = client;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // onConnected is posted rather than called because it requires the worker thread. The
        // binder is ignored, since the service is built from the engine.
        client.getScheduler().post(client::onConnected);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        client.getScheduler().post(new OpcodeRunnable(this, name, 26));
    }
}
