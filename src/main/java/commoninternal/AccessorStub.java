/*
 * A local AccountAccessor that is its own binder.
 */
package commoninternal;

import android.os.Binder;
import android.os.IBinder;

/** A local AccountAccessor. */
public class AccessorStub extends Binder implements AccountAccessor {
    public AccessorStub() {
        // Registers this object under the IAccountAccessor descriptor, so queryLocalInterface on
        // its binder returns it directly.
        attachInterface(this, "com.google.android.gms.common.internal.IAccountAccessor");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
