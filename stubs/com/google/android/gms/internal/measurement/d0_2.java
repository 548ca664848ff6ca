// Stand-in for the measurement SDK's upload-batches callback interface.
package com.google.android.gms.internal.measurement;

import android.os.RemoteException;

/**
 * Callback told that batches were uploaded.
 */
public interface d0_2 {
    void a() throws RemoteException;
}
