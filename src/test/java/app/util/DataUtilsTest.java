/*
 * Exercises three DataUtils helpers: separator stripping, a null-aware byte-array format in a
 * Parcel, and a null check that throws ValidationException with the given message. The parcel test
 * writes three arrays one after another and then rewinds, so the reads must come back in write
 * order with null kept distinct from an empty array.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import errors.ValidationException;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    @Test
    public void removesSeparators() {
        // Outer spaces, inner spaces and hyphens all go, so " 1234-5678 9012 " keeps only its 12
        // digits.
        assertEquals("123456789012", DataUtils.removeSeparators(" 1234-5678 9012 "));
        assertEquals("", DataUtils.removeSeparators(""));
    }

    @Test
    public void parcelsByteArraysAndNull() {
        Parcel parcel = Parcel.obtain();
        DataUtils.writeByteArray(parcel, new byte[] {1, 2, 3});
        DataUtils.writeByteArray(parcel, null);
        DataUtils.writeByteArray(parcel, new byte[0]);
        // Rewinding to 0 is needed before reading back what was just written.
        parcel.setDataPosition(0);
        assertArrayEquals(new byte[] {1, 2, 3}, DataUtils.readByteArray(parcel));
        assertNull(DataUtils.readByteArray(parcel));
        assertArrayEquals(new byte[0], DataUtils.readByteArray(parcel));
        parcel.recycle();
    }

    @Test
    public void requireNotNullThrowsValidationException() throws Exception {
        assertEquals("x", DataUtils.requireNotNull("x", "missing"));
        try {
            DataUtils.requireNotNull(null, "checkout id is missing");
            fail();
        } catch (ValidationException e) {
            assertEquals("checkout id is missing", e.getMessage());
        }
    }
}
