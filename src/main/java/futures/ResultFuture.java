/*
 * Holds a result that is set once, which blocking readers wait for and one listener reacts to. The
 * first call among set, setException and cancel wins, and later calls return without effect. get
 * waits on the monitor until done, then rethrows a stored ExecutionException or throws
 * CancellationException for the marker. setFuture copies another ListenableResult's outcome into
 * this one when that result completes.
 */
package futures;

import listenable.ListenableResult;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/** A result set once to a value, an ExecutionException or a CancelledMarker. */
public final class ResultFuture implements ListenableResult {
    public volatile Object value;
    private boolean done;
    private Runnable listener;

    @Override
    public final synchronized Object get() throws InterruptedException, ExecutionException {
        // A loop rather than a single wait, so a spurious wakeup goes back to waiting.
        while (!done) {
            wait();
        }
        if (value instanceof CancelledMarker) {
            throw new CancellationException();
        }
        if (value instanceof ExecutionException) {
            throw (ExecutionException) value;
        }
        return value;
    }

    public final void set(Object result) {
        synchronized (this) {
            // A second completion is ignored, so the first value, exception or cancel marker
            // stays.
            if (done) {
                return;
            }
            done = true;
            value = result;
            notifyAll();
        }
        // The listener runs outside the lock, on the thread that completed the result.
        if (listener != null) {
            listener.run();
        }
    }

    public final void setException(Throwable error) {
        set(new ExecutionException(error));
    }

    public final void cancel() {
        set(new CancelledMarker());
    }

    /**
     * A listener added to this result before completion is replaced by a later one, because only
     * one is stored.
     */
    public final void setFuture(ListenableResult other) {
        other.addListener(() -> {
            try {
                set(other.get());
            } catch (ExecutionException e) {
                // The cause is unwrapped so that setException does not wrap it twice; any other
                // failure, such as cancellation or interruption, becomes a cancel.
                setException(e.getCause());
            } catch (Exception e) {
                cancel();
            }
        });
    }

    @Override
    public final void addListener(Runnable listener) {
        // The done check and the store happen under the same lock as set. A listener added before
        // completion is run by set, and one added after runs at once on the caller's thread.
        synchronized (this) {
            if (!done) {
                this.listener = listener;
                return;
            }
        }
        listener.run();
    }
}
