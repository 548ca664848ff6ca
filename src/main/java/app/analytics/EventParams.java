/*
 * Wraps a Bundle of event parameters as a safe-parcelable, iterable value. Iteration yields the
 * Bundle's keys through ParamsIterator. Parceling writes the copy made by toBundle as field 2.
 */
package app.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import creators.IndexedCreator;

import java.util.Iterator;

public final class EventParams extends AbstractSafeParcelable implements Iterable {
    public static final Parcelable.Creator<EventParams> CREATOR = new IndexedCreator(10);
    public final Bundle values;

    public EventParams(Bundle bundle) {
        this.values = bundle;
    }

    public final Double getValue() {
        // getDouble returns 0.0 when "value" is missing or holds a non-double, so a missing value
        // cannot be told apart from zero.
        return Double.valueOf(this.values.getDouble("value"));
    }

    public final Bundle toBundle() {
        // Callers get a new Bundle, so adding or removing its keys leaves values unchanged.
        return new Bundle(this.values);
    }

    @Override
    public final Iterator iterator() {
        return new ParamsIterator(this);
    }

    @Override
    public final String toString() {
        return this.values.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeBundle(parcel, 2, toBundle());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
