/*
 * Groups what an IpcConnection uses: the context that binds and unbinds, the intent that names the
 * service, and the executor for drainers and request timeouts.
 */
package ipc;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ScheduledExecutorService;

/** The context, service intent and executor a connection uses. */
public final class IpcClient {
    public final Context context;
    public final Intent serviceIntent;
    public final ScheduledExecutorService executor;

    public IpcClient(Context context, Intent serviceIntent, ScheduledExecutorService executor) {
        this.context = context;
        this.serviceIntent = serviceIntent;
        this.executor = executor;
    }
}
