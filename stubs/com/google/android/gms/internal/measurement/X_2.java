// Stand-in for the measurement SDK's handler class: a plain Handler.
package com.google.android.gms.internal.measurement;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the given looper.
 */
public final class X_2 extends Handler {
    public X_2(Looper looper) {
        super(looper);
    }
}
