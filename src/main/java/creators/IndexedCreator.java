/*
 * Reads parcels written in SafeParcelWriter's layout: an object header, then fields each led by an
 * int header whose low 16 bits are the field id and high 16 bits the size. The constructor's index
 * picks which fields matter and which class is built.
 */
package creators;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.analytics.EventParams;
import app.analytics.EventRecord;
import app.analytics.UserAttribute;

/**
 * Parcelable.Creator reading SafeParcelWriter's format: index 10 makes EventParams, 11 EventRecord,
 * 12 UserAttribute. Unknown fields are skipped by their size.
 */
public final class IndexedCreator implements Parcelable.Creator {
    public final int index;

    public IndexedCreator(int index) {
        this.index = index;
    }

    private static int readSize(Parcel parcel, int header) {
        // A size of 0xFFFF in the header means the real size follows as its own int. Example:
        // header 0x00080002 gives size 8 for field 2, while 0xFFFF0003 reads the size of field 3
        // from the next int.
        return header >>> 16 == 0xFFFF ? parcel.readInt() : header >>> 16;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The object header's size counts from just after the size itself, so adding dataPosition
        // gives the object's end.
        int end = readSize(parcel, parcel.readInt()) + parcel.dataPosition();
        Bundle bundle = null;
        EventParams params = null;
        String name = null;
        String origin = null;
        long timestamp = 0L;
        int type = 0;
        // Example: index 11 and field id 2 give case 112 (name), and index 12 with field 3 gives
        // 123 (type).
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int next = readSize(parcel, header) + parcel.dataPosition();
            // Creator index and field id, as the writeToParcel methods number them.
            switch (this.index * 10 + (header & 0xFFFF)) {
                case 102:
                    bundle = parcel.readBundle(EventParams.class.getClassLoader());
                    break;
                case 112:
                case 121:
                    name = parcel.readString();
                    break;
                case 113:
                    params = EventParams.CREATOR.createFromParcel(parcel);
                    break;
                case 114:
                    origin = parcel.readString();
                    break;
                case 115:
                case 122:
                    timestamp = parcel.readLong();
                    break;
                case 123:
                    type = parcel.readInt();
                    break;
            }
            // Jumping to the field's end skips ids with no case and any bytes a reader left
            // unread.
            parcel.setDataPosition(next);
        }
        // Leaves the parcel just past this object even if the last field overran, so a following
        // read starts in the right place.
        parcel.setDataPosition(end);
        switch (this.index) {
            case 10:
                return new EventParams(bundle);
            case 11:
                return new EventRecord(name, params, origin, timestamp);
            // Any index other than 10 or 11 builds a UserAttribute.
            default:
                return new UserAttribute(timestamp, name, type);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.index) {
            case 10:
                return new EventParams[size];
            case 11:
                return new EventRecord[size];
            default:
                return new UserAttribute[size];
        }
    }
}
