// Stand-in for the measurement SDK's initialization parameters.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Init parameters: the origin and the parameter bundle.
 */
public final class j0_2 {
    public final String origin;
    public final Bundle params;

    public j0_2(String origin, Bundle params) {
        this.origin = origin;
        this.params = params;
    }
}
