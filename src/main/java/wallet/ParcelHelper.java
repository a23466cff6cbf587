/*
 * Static helpers used by both sides of the wallet binder calls, so the write and read of each
 * value stay symmetric.
 */
package wallet;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel reads and writes shared by the wallet proxy and the callback stub: a typed value goes
 * behind one presence int (0 for null), an interface as its binder.
 */
final class ParcelHelper
{
  private ParcelHelper()
  {
  }

  static void writeTyped(Parcel parcel, Parcelable value)
  {
    if (value == null)
    {
      parcel.writeInt(0);
      return;
    }
    parcel.writeInt(1);
    value.writeToParcel(parcel, 0);
  }

  static void writeInterface(Parcel parcel, IInterface value)
  {
    // A null interface is written as a null binder instead of being skipped, so the reader still
    // finds every later value at its place.
    parcel.writeStrongBinder(value == null ? null : value.asBinder());
  }

  static <T> T readTyped(Parcel parcel, Parcelable.Creator<T> creator)
  {
    // Reads the presence int that writeTyped wrote: 0 gives null without calling the creator,
    // while 1 makes the creator read the value that follows.
    return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
  }

  static boolean readBoolean(Parcel parcel)
  {
    // Any nonzero int counts as true, not only 1.
    return parcel.readInt() != 0;
  }
}
