/*
 * Holds a named attribute with a timestamp and an integer type as a safe-parcelable value.
 * writeToParcel emits the name as field 1, then the timestamp and the type each after its own
 * header, as fields 2 and 3, between the object-header begin and finish calls.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import creators.IndexedCreator;

public final class UserAttribute extends AbstractSafeParcelable {
    public static final Parcelable.Creator<UserAttribute> CREATOR = new IndexedCreator(12);
    public final String name;
    public final long timestamp;
    public final int type;

    public UserAttribute(long timestamp, String name, int type) {
        this.name = name;
        this.timestamp = timestamp;
        this.type = type;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // finishObjectHeader needs the start position returned here to close the object.
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 1, this.name);
        SafeParcelWriter.writeHeader(parcel, 2, 8);
        parcel.writeLong(this.timestamp);
        SafeParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.type);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
