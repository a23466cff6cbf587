/*
 * Static helpers for null-tolerant conversions, string cleanup, Parcel byte-array framing and null
 * checks that raise ValidationException. writeByteArray and readByteArray must be used as a pair.
 * The writer puts a length prefix, or -1 for null, before the bytes. The reader consumes that
 * prefix to decide between null and an array of that size.
 */
package app.util;

import android.os.Parcel;
import android.text.TextUtils;

import java.util.Objects;

import errors.ErrorMessages;
import errors.ValidationException;

public class DataUtils {

    public static byte[] toBytes(String string) {
        return string != null ? string.getBytes() : null;
    }

    public static boolean areEqual(Object item1, Object item2) {
        return Objects.equals(item1, item2);
    }

    public static String removeSeparators(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        StringBuilder buffer = new StringBuilder(value);
        // Removes every hyphen and then every space, so "1234-5678 9012" becomes "123456789012";
        // null and empty input were already returned unchanged above.
        StringUtils.replaceAll(buffer, "-", "");
        StringUtils.replaceAll(buffer, " ", "");
        return buffer.toString();
    }

    public static String trimString(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return value.trim();
    }

    public static void writeByteArray(Parcel parcel, byte[] byteArray) {
        if (byteArray != null) {
            parcel.writeInt(byteArray.length);
            parcel.writeByteArray(byteArray);
        } else {
            parcel.writeInt(-1);
        }
    }

    public static byte[] readByteArray(Parcel parcel) {
        final int length = parcel.readInt();
        if (length == -1) {
            return null;
        } else {
            // The array is sized from the prefix, so it matches the length that writeByteArray
            // wrote before the bytes.
            byte[] byteArray = new byte[length];
            parcel.readByteArray(byteArray);
            return byteArray;
        }
    }

    public static <T> T requireNotNull(T value, String errorMessage) throws ValidationException {
        if (value != null) {
            return value;
        } else {
            throw new ValidationException(ErrorMessages.message(errorMessage));
        }
    }

    public static String bytesToString(byte[] bytes) {
        return bytes != null ? new String(bytes) : null;
    }

}
