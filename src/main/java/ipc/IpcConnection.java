/*
 * Manages one bind, send and unbind cycle with a Messenger-based service. send queues a request;
 * in state 0 it starts binding, and in state 2 it starts a QueueDrainer on the client executor.
 * Replies arrive on the main looper through replyTo and complete the pending request whose id
 * matches. Both fail and unbindIfIdle end in state 3, after which send refuses requests, so
 * sending again needs a new connection.
 */
package ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import app.dispatch.OpcodeRunnable;
import ipcerrors.IpcRequestException;
import model.MessengerHandle;

import java.util.ArrayDeque;
import java.util.Queue;

/** One binding to the service: state 0 idle, 1 binding, 2 connected, 3 closed. */
public final class IpcConnection implements ServiceConnection {
    public final IpcClient client;
    public final Queue<PendingRequest> queue = new ArrayDeque<>();
    /**
     * Requests already sent and waiting for a reply, keyed by requestId, which QueueDrainer also
     * uses as the Message what code.
     */
    public final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();
    /**
     * The handler is on the main looper, so onReply runs on the main thread and is serialized with
     * send and fail through this object's monitor.
     */
    public final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));
    public int state;
    public MessengerHandle messenger;

    public IpcConnection(IpcClient client) {
        this.client = client;
    }

    /** Queues a request; false once closed. */
    public final synchronized boolean send(PendingRequest request) {
        if (state == 3) {
            return false;
        }
        queue.add(request);
        if (state == 0) {
            state = 1;
            // If bindService returns false, the connection fails at once with code 1, and the
            // request just queued fails with it.
            if (!client.context.bindService(client.serviceIntent, this, Context.BIND_AUTO_CREATE)) {
                fail("Unable to bind to service", 1);
            }
        } else if (state == 2) {
            // When already connected, a new drainer sends the queued request. In state 1 the
            // request waits in the queue instead.
            client.executor.execute(new QueueDrainer(this, 0));
        }
        return true;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        client.executor.execute(new OpcodeRunnable(binder, this, 9));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        fail("Service disconnected", 2);
    }

    private synchronized boolean onReply(Message message) {
        // A reply whose what matches no pending id, such as one that arrives after fail cleared
        // the map, is dropped.
        PendingRequest request = pendingRequests.get(message.what);
        if (request != null) {
            pendingRequests.remove(message.what);
            request.reply.complete(message.getData());
            // Once the last reply arrives and nothing is queued, the connection unbinds and
            // closes.
            unbindIfIdle();
        }
        return true;
    }

    public final synchronized void fail(String message, int code) {
        // Repeated failures do nothing. The first one fails every queued and pending request with
        // one shared exception whose message ends with the code, for example "Service disconnected
        // (code 2)".
        if (state == 3) {
            return;
        }
        state = 3;
        client.context.unbindService(this);
        IpcRequestException e = new IpcRequestException(message + " (code " + code + ")", null);
        for (PendingRequest request : queue) {
            request.fail(e);
        }
        queue.clear();
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(e);
        }
        pendingRequests.clear();
    }

    /**
     * Only a connected and fully idle connection closes here. In state 1, queued requests still
     * wait for the bind.
     */
    public final synchronized void unbindIfIdle() {
        if (state == 2 && queue.isEmpty() && pendingRequests.size() == 0) {
            state = 3;
            client.context.unbindService(this);
        }
    }
}
