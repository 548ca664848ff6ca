// Stand-in for the measurement SDK's initialization parameters.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Init parameters: B is the origin, D the parameter bundle.
 */
public final class j0_2 {
    public final String B;
    public final Bundle D;

    public j0_2(String origin, Bundle params) {
        this.B = origin;
        this.D = params;
    }
}
