/*
 * A constant crosses a Parcel as its name string and is rebuilt with valueOf, so the reading side
 * must know a constant of the same name.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The features an Options set turns on. Nothing in the tree names one, so the enum has no
 * constants yet; it is parcelled by name.
 */
public enum Feature implements Parcelable {
    ;

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        public Feature createFromParcel(Parcel source) {
            // valueOf throws IllegalArgumentException for a name that no constant has, and with no
            // constants every name is such a name.
            return Feature.valueOf(source.readString());
        }

        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
