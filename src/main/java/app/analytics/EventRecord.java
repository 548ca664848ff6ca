/*
 * Holds one event's name, parameters, origin and timestamp as a safe-parcelable record. The copy
 * constructor keeps another record's fields but replaces the timestamp. writeToParcel emits fields
 * 2 to 5 in order, with the timestamp written as a raw long after its own header.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import checks.Checks;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import creators.IndexedCreator;

public final class EventRecord extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EventRecord> CREATOR = new IndexedCreator(11);
    public final String name;
    public final EventParams params;
    public final String origin;
    public final long timestamp;

    public EventRecord(EventRecord eventRecord, long timestamp) {
        // The null check runs before any field of the source is read.
        Checks.checkNotNull(eventRecord);
        this.name = eventRecord.name;
        // params is shared with the source record, not copied.
        this.params = eventRecord.params;
        this.origin = eventRecord.origin;
        this.timestamp = timestamp;
    }

    @Override
    public final String toString() {
        // The timestamp is left out of this text.
        return "origin=" + this.origin + ",name=" + this.name + ",params=" + this.params;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 2, this.name);
        SafeParcelWriter.writeParcelable(parcel, 3, this.params, i);
        SafeParcelWriter.writeString(parcel, 4, this.origin);
        SafeParcelWriter.writeHeader(parcel, 5, 8);
        parcel.writeLong(this.timestamp);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public EventRecord(String name, EventParams params, String origin, long timestamp) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }
}
