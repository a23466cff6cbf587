/*
 * Checks how ParcelMaps writes maps to a Parcel. Maps of Strings and of Bundles round-trip, and a
 * null map reads back as null. A value with no parcel form is refused with
 * IllegalArgumentException when written. readMap takes the value class, so each read must name the
 * type written at that position.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelMapsTest {

    @Test
    public void mapsRoundTripThroughParcel() {
        Map<String, String> strings = new HashMap<>();
        strings.put("a", "1");
        strings.put("b", "2");
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        Map<String, Bundle> bundles = new HashMap<>();
        bundles.put("x", bundle);

        Parcel parcel = Parcel.obtain();
        ParcelMaps.writeMap(parcel, strings);
        ParcelMaps.writeMap(parcel, null);
        ParcelMaps.writeMap(parcel, bundles);
        // The three maps are read back in write order, and the null in the middle must not shift
        // the read after it.
        parcel.setDataPosition(0);
        assertEquals(strings, ParcelMaps.readMap(parcel, String.class));
        assertNull(ParcelMaps.readMap(parcel, String.class));
        assertEquals("v", ParcelMaps.readMap(parcel, Bundle.class).get("x").getString("k"));
        parcel.recycle();
    }

    @Test
    public void rejectsValuesThatCannotBeParcelled() {
        Map<String, Object> map = new HashMap<>();
        map.put("a", new Object());
        Parcel parcel = Parcel.obtain();
        assertThrows(IllegalArgumentException.class, () -> ParcelMaps.writeMap(parcel, map));
        parcel.recycle();
    }
}
