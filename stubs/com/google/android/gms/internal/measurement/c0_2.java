// Stand-in for the measurement SDK's bundle result callback interface.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Callback that receives a result bundle.
 */
public interface c0_2 {
    void a(Bundle result) throws RemoteException;
}
