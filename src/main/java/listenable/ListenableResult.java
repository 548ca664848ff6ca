package listenable;

import java.util.concurrent.ExecutionException;

/** A result that completes later, then runs its listener. */
public interface ListenableResult {
    Object get() throws InterruptedException, ExecutionException;

    /**
     * The listener is meant to run once the result completes, when get no longer blocks.
     */
    void addListener(Runnable listener);
}
