package ipcerrors;

/** Failure of one IPC request. */
public final class IpcRequestException extends Exception {
    /**
     * The cause may be null, as when the connection itself fails.
     */
    public IpcRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
