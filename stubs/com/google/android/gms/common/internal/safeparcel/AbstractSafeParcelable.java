// Stand-in for the outside SDK's base of self-describing parcelables.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * Base of parcelables written field by field with SafeParcelWriter.
 */
public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
