/*
 * Flattens a String-keyed map into a Parcel and rebuilds it. writeMap emits the entry count, or -1
 * for null, followed by key/value pairs, and readMap consumes the same layout. Values must be
 * Parcelable or Serializable. readMap chooses how to read from the declared value type rather than
 * from each entry, so that type must match how the writer stored every value.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ParcelMaps {

    @SuppressWarnings("unchecked")
    public static <T> HashMap<String, T> readMap(Parcel parcel, Class<T> valueType) {
        int size = parcel.readInt();
        // A size of -1 marks a null map
        if (size == -1) {
            return null;
        }

        final HashMap<String, T> map = new HashMap<>();
        T value;

        for (int i = 0; i < size; i++) {
            String key = parcel.readString();
            // For a Parcelable type, every entry is read with readParcelable using that type's
            // class loader, even if some values were written another way.
            if (Parcelable.class.isAssignableFrom(valueType)) {
                value = (T) parcel.readParcelable(valueType.getClassLoader());
            } else if (Serializable.class.isAssignableFrom(valueType)) {
                value = (T) parcel.readSerializable();
            } else {
                throw new IllegalArgumentException("Value should be Parcelable or Serializable");
            }
            map.put(key, value);
        }

        return map;
    }

    public static <T> void writeMap(Parcel parcel, Map<String, T> map) {
        if (map == null) {
            parcel.writeInt(-1);
            return;
        }

        parcel.writeInt(map.size());
        if (!map.isEmpty()) {
            T value;
            for (String key : map.keySet()) {
                parcel.writeString(key);
                value = map.get(key);
                // A value that is both Parcelable and Serializable is written as Parcelable, the
                // same order in which readMap checks. A null value fails both checks and throws.
                if (value instanceof Parcelable) {
                    parcel.writeParcelable((Parcelable) value, 0);
                } else if (value instanceof Serializable) {
                    parcel.writeSerializable((Serializable) value);
                } else {
                    throw new IllegalArgumentException("Value should be Parcelable or Serializable");
                }
            }
        }
    }

}
