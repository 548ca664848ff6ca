package ipc;

import android.os.Bundle;

import ipcerrors.IpcRequestException;

import java.util.concurrent.CompletableFuture;

/** A request to the service and the future of its reply. */
public final class PendingRequest {
    /**
     * Travels as the Message what and keys pendingRequests, so it must be unique among requests
     * awaiting a reply.
     */
    public final int requestId;
    public final Bundle data;
    public final CompletableFuture<Bundle> reply = new CompletableFuture<>();

    public PendingRequest(int requestId, Bundle data) {
        this.requestId = requestId;
        this.data = data;
    }

    public final void fail(IpcRequestException e) {
        reply.completeExceptionally(e);
    }
}
