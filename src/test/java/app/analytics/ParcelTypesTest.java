/*
 * Round-trips the event types through an Android Parcel under Robolectric and checks that reading
 * each one back consumes exactly the bytes it wrote. It also checks that iterating event
 * parameters and a mapped iterator is read-only, and that a counter runnable adds one to a shared
 * counter on each run.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.measurement.s2_2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTypesTest {
    /**
     * Holds two keys; the double under "value" is what getValue() returns, checked as 2.5 after
     * the round trip.
     */
    private static EventParams params() {
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        bundle.putDouble("value", 2.5);
        return new EventParams(bundle);
    }

    /**
     * Writes the sentinel 77 after the object, rewinds, and reads the object back; if
     * createFromParcel reads too few or too many bytes, the next int is not 77 and the assertion
     * fails.
     */
    private static <T> T readBack(Parcel parcel, Parcelable.Creator<T> creator) {
        parcel.writeInt(77);
        parcel.setDataPosition(0);
        T value = creator.createFromParcel(parcel);
        assertEquals(77, parcel.readInt());
        return value;
    }

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        return readBack(parcel, creator);
    }

    @Test
    public void parcelRoundTrip() {
        // The expected string joins name, origin, timestamp, the "k" param and getValue(), so
        // "ev", "app", 42, "v" and 2.5 give "ev|app|42|v|2.5".
        EventRecord r = roundTrip(new EventRecord("ev", params(), "app", 42L), EventRecord.CREATOR);
        assertEquals("ev|app|42|v|2.5", r.name + "|" + r.origin + "|" + r.timestamp + "|"
                + r.params.values.getString("k") + "|" + r.params.getValue());
        // The constructor takes the timestamp first and the type last, as the expected "attr|7|3"
        // shows.
        UserAttribute u = roundTrip(new UserAttribute(7L, "attr", 3), UserAttribute.CREATOR);
        assertEquals("attr|7|3", u.name + "|" + u.timestamp + "|" + u.type);
        assertEquals("v", roundTrip(params(), EventParams.CREATOR).values.getString("k"));
    }

    @Test
    public void eventParamsIterateReadOnlyKeys() {
        EventParams p = params();
        HashSet<Object> keys = new HashSet<>();
        p.forEach(keys::add);
        assertEquals(new HashSet<>(Arrays.asList("k", "value")), keys);
        assertThrows(UnsupportedOperationException.class, () -> p.iterator().remove());
    }

    @Test
    public void mappedIteratorIsReadOnly() {
        // The lambda multiplies each element by ten, so the list 1, 2 is expected to come out as
        // 10 then 20.
        Iterator it = new ParamsIterator(new f5.h_2(Arrays.asList(1, 2), x -> (Integer) x * 10));
        assertEquals(10, it.next());
        assertEquals(20, it.next());
        assertFalse(it.hasNext());
        Exception e = assertThrows(UnsupportedOperationException.class, it::remove);
        assertEquals("Operation is not supported for read-only collection", e.getMessage());
    }

    @Test
    public void counterRunnableAddsOnePerRun() {
        // The counter is static and shared by the whole test run, so the check is relative to the
        // value read before the two runs.
        int before = s2_2.count.get();
        Runnable r = new CounterIncrementRunnable();
        r.run();
        r.run();
        assertEquals(before + 2, s2_2.count.get());
    }
}
