/*
 * An AccountAccessor that stands for another process's object by holding its binder.
 */
package commoninternal;

import android.os.IBinder;

/** A remote AccountAccessor. */
public final class AccountAccessorProxy implements AccountAccessor {
    public final IBinder binder;

    public AccountAccessorProxy(IBinder binder, String descriptor, int kind) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        // Returns the binder given to the constructor.
        return binder;
    }
}
