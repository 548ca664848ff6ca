package apiinternal;

/** Notifies a listener. */
public interface ListenerNotifier {
    /**
     * The listener is passed as an untyped Object.
     */
    void notifyListener(Object listener);
}
