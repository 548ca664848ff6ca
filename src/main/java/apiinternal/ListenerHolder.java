package apiinternal;

/** Holds a listener; null once cleared. */
public final class ListenerHolder {
    /**
     * Volatile, so a clear on one thread is seen by readers on other threads.
     */
    public volatile Object listener;
}
