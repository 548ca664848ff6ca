// Stand-in for the measurement SDK's two-slot holder.
package com.google.android.gms.internal.measurement;

/**
 * A pair of object slots.
 */
public final class m2_2 {
    public Object x;
    public Object y;
}
