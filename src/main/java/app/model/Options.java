package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import customization.ChallengeField;

import app.util.ParcelMaps;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

/**
 * Immutable-looking option set passed through a Parcel; arrays and the map are shared by
 * reference, not copied, so callers changing them change this instance.
 */
public class Options implements Parcelable {
  public static final Creator<Options> CREATOR = new Creator<Options>() {
    public Options createFromParcel(Parcel source) {
      return new Options(source);
    }

    public Options[] newArray(int size) {
      return new Options[size];
    }
  };
  private final EnumSet<Feature> flags;
  private final int mode;
  private final HashMap<String, String> extras;
  private final ChallengeField icon;
  private final String title;
  private final String[] tags;
  private final String label;
  private final String[] paths;
  private final String[] names;

  /**
   * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
   * needs the same change in both places.
   */
  private Options(Parcel source) {
    EnumSet<Feature> flags;
    {
      // The flag count comes first; zero or a negative count yields an empty set.
      int size = source.readInt();
      flags = EnumSet.noneOf(Feature.class);
      if (size > 0) {
        for (int i = 0; i < size; ++i) {
          flags.add(source.readParcelable(Feature.class.getClassLoader()));
        }
      }
    }
    int mode = source.readInt();
    // Uses the same ParcelMaps helper as writeToParcel so the map layout matches.
    HashMap<String, String> extras = ParcelMaps.readMap(source, String.class);
    ChallengeField icon = source.readParcelable(ChallengeField.class.getClassLoader());
    String title = source.readString();
    String[] tags = source.createStringArray();
    String label = source.readString();
    String[] paths = source.createStringArray();
    String[] names = source.createStringArray();

    this.flags = flags;
    this.mode = mode;
    this.extras = extras;
    this.icon = icon;
    this.title = title;
    this.tags = tags;
    this.label = label;
    this.paths = paths;
    this.names = names;
  }

  /**
   * Takes the builder's references directly, so an Options built twice from one builder shares its
   * set, map and arrays.
   */
  public Options(Builder builder) {
    this.flags = builder.flags;
    this.mode = builder.mode;
    this.extras = builder.extras;
    this.icon = builder.icon;
    this.title = builder.title;
    this.tags = builder.tags;
    this.label = builder.label;
    this.paths = builder.paths;
    this.names = builder.names;
  }

  public String getLabel() {return this.label;}

  public EnumSet<Feature> getFlags() {return this.flags;}

  /**
   * Returns null both for a missing key and for a key mapped to null.
   */
  public String getExtra(String key) {return this.extras.get(key);}

  public HashMap<String, String> getExtras() {return this.extras;}

  public String[] getTags() {return this.tags;}

  public String getTitle() {return this.title;}

  public String[] getNames() {return this.names;}

  public int getMode() {return this.mode;}

  public String[] getPaths() {return this.paths;}

  public ChallengeField getIcon() {return this.icon;}

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || getClass() != obj.getClass()) {
      return false;
    } else {
      Options typedObj = (Options) obj;
      return Objects.equals(this.flags, typedObj.flags) &&
             this.mode == typedObj.mode &&
             Objects.equals(this.extras, typedObj.extras) &&
             Objects.equals(this.icon, typedObj.icon) &&
             Objects.equals(this.title, typedObj.title) &&
             Arrays.equals(this.tags, typedObj.tags) &&
             Objects.equals(this.label, typedObj.label) &&
             Arrays.equals(this.paths, typedObj.paths) &&
             Arrays.equals(this.names, typedObj.names);
    }
  }

  @Override
  public int hashCode() {
    // Arrays are mixed in separately by content to stay consistent with equals, since Objects.hash
    // would use array identity.
    int hashCode = Objects.hash(this.flags, this.mode, this.extras, this.icon, this.title, this.label);
    hashCode = hashCode * 31 + Arrays.hashCode(this.tags);
    hashCode = hashCode * 31 + Arrays.hashCode(this.paths);
    hashCode = hashCode * 31 + Arrays.hashCode(this.names);
    return hashCode;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the size before the elements so the reading constructor knows how many Feature
    // entries follow.
    dest.writeInt(this.flags.size());
    Iterator<Feature> iterator = this.flags.iterator();
    while (iterator.hasNext()) {
      dest.writeParcelable((Feature) iterator.next(), 0);
    }

    dest.writeInt(this.mode);
    ParcelMaps.writeMap(dest, this.extras);
    dest.writeParcelable(this.icon, flags);
    dest.writeString(this.title);
    dest.writeStringArray(this.tags);
    dest.writeString(this.label);
    dest.writeStringArray(this.paths);
    dest.writeStringArray(this.names);
  }

  public static class Builder {
    /**
     * Defaults to every Feature enabled and mode 5.
     */
    private EnumSet<Feature> flags = EnumSet.allOf(Feature.class);
    private int mode = 5;
    private HashMap<String, String> extras = new HashMap<>();
    private ChallengeField icon;
    private String title;
    private String[] tags;
    private String label;
    private String[] paths;
    private String[] names;

    public Builder() {
    }

    /**
     * A null source leaves the defaults; otherwise references are shared with the source, so
     * editing the copied set or map also edits the source.
     */
    public Builder(Options source) {
      if (source == null) return;
      this.flags = source.flags;
      this.mode = source.mode;
      this.extras = source.extras;
      this.icon = source.icon;
      this.title = source.title;
      this.tags = source.tags;
      this.label = source.label;
      this.paths = source.paths;
      this.names = source.names;
    }

    public Options build() {
      return new Options(this);
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }
  }
}
