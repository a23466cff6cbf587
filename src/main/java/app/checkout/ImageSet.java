/*
 * Keeps a map from an identifier key to one ImageAsset. It is built from JSON where each key holds
 * an array of image variants, and each array is reduced to its widest PNG. The map keeps insertion
 * order, and sets can be merged. The whole set passes through Parcels as a count followed by
 * key/asset pairs.
 */
package app.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSet implements Parcelable {
   private Map<String, ImageAsset> images;

   private ImageSet(Parcel in) {
      // The count comes first because writeToParcel writes the size before the pairs, and exactly
      // that many key/asset reads follow.
      int len = in.readInt();
      this.images = new LinkedHashMap<>();

      if (len > 0) {
         for (int i = 0; i < len; i++) {
            images.put(in.readString(), (ImageAsset) in.readParcelable(ImageAsset.class.getClassLoader()));
         }
      }
   }

   /**
    * Stores the given map itself, so later changes the caller makes to it show up in this set.
    */
   public ImageSet(Map<String, ImageAsset> images) {
      this.images = images;
   }

   // Picks the URL of the widest PNG entry in the array.
   private static ImageAsset parseLargestPng(JSONArray imagesJson) throws JSONException {
      // Starting at width "0" means only PNGs wider than zero can win; if none does, the URL stays
      // "".
      String lastWidth = "0";
      String lastUrl = "";
      for (int j = 0; j < imagesJson.length(); j++) {
         JSONObject imageJson = imagesJson.getJSONObject(j);
         // The strict less-than keeps the first of equally wide PNGs, so PNG widths 64, 128, 128
         // pick the first 128. Width is parsed only for PNG entries, and a non-numeric width
         // throws NumberFormatException.
         if (imageJson.getString("type").equals("PNG") && Integer.parseInt(lastWidth) < Integer.parseInt(imageJson.getString("width"))) {
            lastWidth = imageJson.getString("width");
            lastUrl = imageJson.getString("url");
         }
      }

      ImageAsset imageAsset = new ImageAsset();
      imageAsset.setUrl(lastUrl);

      return imageAsset;
   }

   public static ImageSet fromJson(JSONObject json) throws JSONException {
      Map<String, ImageAsset> imageMap = new LinkedHashMap<>();
      // The set wraps imageMap by reference, so entries added in the loop below end up in
      // retValue.
      ImageSet retValue = new ImageSet(imageMap);

      Iterator<String> summitIdKeys = json.keys();

      while (summitIdKeys.hasNext()) {
         String summitId = summitIdKeys.next();

         imageMap.put(summitId, parseLargestPng(json.getJSONArray(summitId)));
      }

      return retValue;
   }

   public void merge(ImageSet imageSet) {
      if (imageSet != null) {
         // Incoming entries replace existing ones with the same key.
         this.images.putAll(imageSet.getImages());
      }
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ImageSet imageSet = (ImageSet) o;

      return images.equals(imageSet.images);
   }

   @Override
   public int hashCode() {
      return images.hashCode();
   }

   public Map<String, ImageAsset> getImages() {
      return images;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      final int size = this.images.size();
      dest.writeInt(size);

      if (size > 0) {
         for (Map.Entry<String, ImageAsset> entry : images.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), 0);
         }
      }
   }

   public static final Parcelable.Creator<ImageSet> CREATOR = new Parcelable.Creator<ImageSet>() {
      @Override
      public ImageSet createFromParcel(Parcel source) {
         return new ImageSet(source);
      }

      @Override
      public ImageSet[] newArray(int size) {
         return new ImageSet[size];
      }
   };
}
