// Stand-in for the outside SDK's field-by-field parcel writer.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes self-describing fields: a header int holds the field id in its low 16 bits and the size
 * in its high 16 (writeHeader, fixed sizes), or 0xFFFF there and then an int size, patched when
 * finished.
 */
public final class SafeParcelWriter {
    public static int beginObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * A null value still gets a header here. The library's writeBundle takes a writeNull flag and
     * can skip null.
     */
    public static void writeBundle(Parcel parcel, int field, Bundle value) {
        int start = beginObjectHeader(parcel, field);
        parcel.writeBundle(value);
        finishObjectHeader(parcel, start);
    }

    public static void writeString(Parcel parcel, int field, String value) {
        int start = beginObjectHeader(parcel, field);
        parcel.writeString(value);
        finishObjectHeader(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int field, Parcelable value, int flags) {
        int start = beginObjectHeader(parcel, field);
        value.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, start);
    }

    public static void writeHeader(Parcel parcel, int field, int size) {
        parcel.writeInt(size << 16 | field);
    }
}
