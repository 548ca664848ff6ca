/*
 * Wraps a binder in a Messenger only after checking its interface descriptor. A binder of any
 * other interface throws RemoteException instead.
 */
package model;

import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

/** A Messenger on a messenger binder. */
public final class MessengerHandle {
    public final Messenger messenger;

    public MessengerHandle(IBinder binder) throws RemoteException {
        if (!"android.os.IMessenger".equals(binder.getInterfaceDescriptor())) {
            throw new RemoteException("Not a messenger");
        }
        messenger = new Messenger(binder);
    }
}
