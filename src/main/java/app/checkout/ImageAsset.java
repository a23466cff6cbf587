/*
 * Holds one image's type, dimensions, URL and alt text as strings, and carries them across Android
 * Parcels; equality and hashing both cover all five fields. Only the URL has public accessors.
 */
package app.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.DataUtils;

public class ImageAsset implements Parcelable {
   private String type;
   private String width;
   private String height;
   private String url;
   private String altText;

   public ImageAsset() {
   }

   /**
    * Reads the fields in the same order writeToParcel writes them; reordering either side would
    * shift values into the wrong fields.
    */
   private ImageAsset(Parcel in) {
      this.type = in.readString();
      this.width = in.readString();
      this.height = in.readString();
      this.url = in.readString();
      this.altText = in.readString();
   }

   public String getUrl() {
      return url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   @Override
   public int describeContents() {
      // Zero signals that no file descriptors are written into the parcel.
      return 0;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ImageAsset that = (ImageAsset) o;
      return DataUtils.areEqual(this.type, that.type) &&
             DataUtils.areEqual(this.width, that.width) &&
             DataUtils.areEqual(this.height, that.height) &&
             DataUtils.areEqual(this.url, that.url) &&
             DataUtils.areEqual(this.altText, that.altText);
   }

   @Override
   public int hashCode() {
      // Each null field contributes 0, and the 31-multiplier chain makes field order matter, so
      // swapping width and height generally changes the hash.
      int result = type != null ? type.hashCode() : 0;
      result = 31 * result + (width != null ? width.hashCode() : 0);
      result = 31 * result + (height != null ? height.hashCode() : 0);
      result = 31 * result + (url != null ? url.hashCode() : 0);
      result = 31 * result + (altText != null ? altText.hashCode() : 0);
      return result;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.type);
      dest.writeString(this.width);
      dest.writeString(this.height);
      dest.writeString(this.url);
      dest.writeString(this.altText);
   }

   /**
    * Lets Android rebuild instances from a Parcel by routing through the private Parcel
    * constructor.
    */
   public static final Parcelable.Creator<ImageAsset> CREATOR = new Parcelable.Creator<ImageAsset>() {
      @Override
      public ImageAsset createFromParcel(Parcel source) {
         return new ImageAsset(source);
      }

      @Override
      public ImageAsset[] newArray(int size) {
         return new ImageAsset[size];
      }
   };
}
