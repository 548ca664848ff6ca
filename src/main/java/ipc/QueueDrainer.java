/*
 * Drains a connection's queue one request at a time. Under the connection's lock it takes a
 * request, records it as pending and schedules a 30-second timeout task, then sends the Message
 * outside the lock. It stops when the queue is empty or the state is no longer 2, and lets the
 * connection unbind if it is idle.
 */
package ipc;

import android.os.Message;
import android.os.RemoteException;

import app.dispatch.OpcodeRunnable;

import java.util.concurrent.TimeUnit;

/** Sends queued requests through the messenger, each with a timeout. */
public final class QueueDrainer implements Runnable {
    public final IpcConnection connection;

    public QueueDrainer(IpcConnection connection, int kind) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        while (true) {
            PendingRequest request;
            synchronized (connection) {
                request = connection.state == 2 ? connection.queue.poll() : null;
                if (request == null) {
                    connection.unbindIfIdle();
                    return;
                }
                // The request is registered before it is sent, so a reply can never arrive for an
                // id missing from the map.
                connection.pendingRequests.put(request.requestId, request);
                connection.client.executor.schedule(new OpcodeRunnable(request, connection, 10), 30, TimeUnit.SECONDS);
            }
            Message message = Message.obtain(null, request.requestId);
            message.replyTo = connection.replyTo;
            message.setData(request.data);
            try {
                // A RemoteException fails the whole connection with code 0. The next loop then
                // sees state 3 and returns.
                connection.messenger.messenger.send(message);
            } catch (RemoteException e) {
                connection.fail(e.getMessage(), 0);
            }
        }
    }
}
