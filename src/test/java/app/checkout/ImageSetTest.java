/*
 * Robolectric tests of ImageSet. They cover how fromJson picks one image per brand, that a parcel
 * round trip gives back an equal but separate object, and how merge combines two sets.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Parcel;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSetTest {

    /**
     * VISA lists a wider SVG and two PNGs that share width 300. This lets the tests show that SVGs
     * are skipped and that the first of two tied widths wins.
     */
    private static final String JSON = "{\"VISA\":["
        + "{\"type\":\"PNG\",\"width\":\"100\",\"url\":\"v100\"},"
        + "{\"type\":\"SVG\",\"width\":\"900\",\"url\":\"v900\"},"
        + "{\"type\":\"PNG\",\"width\":\"300\",\"url\":\"v300a\"},"
        + "{\"type\":\"PNG\",\"width\":\"300\",\"url\":\"v300b\"}],"
        + "\"AMEX\":[{\"type\":\"SVG\",\"width\":\"50\",\"url\":\"a50\"}]}";

    /**
     * Uses writeParcelable, which records the class name, so readParcelable needs a class loader
     * that can find ImageSet.
     */
    private static ImageSet roundTrip(ImageSet set) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(set, 0);
        parcel.setDataPosition(0);
        ImageSet copy = parcel.readParcelable(ImageSet.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    @Test
    public void picksWidestPngFromJson() throws Exception {
        ImageSet set = ImageSet.fromJson(new JSONObject(JSON));
        assertEquals("v300a", set.getImages().get("VISA").getUrl());
        // AMEX offers only an SVG, so with no PNG to choose, its url comes back empty.
        assertEquals("", set.getImages().get("AMEX").getUrl());
    }

    @Test
    public void roundTripsThroughParcel() throws Exception {
        ImageSet set = ImageSet.fromJson(new JSONObject(JSON));
        ImageSet copy = roundTrip(set);
        // A distinct object that still compares equal, so ImageSet's equals must compare contents
        // instead of identity.
        assertNotSame(set, copy);
        assertEquals(set, copy);
        // An empty set comes back empty, and can be parcelled and merged again.
        ImageSet empty = roundTrip(new ImageSet(Collections.emptyMap()));
        assertEquals(0, roundTrip(empty).getImages().size());
    }

    @Test
    public void mergeReplacesSameKeys() throws Exception {
        ImageSet set = ImageSet.fromJson(new JSONObject(JSON));
        ImageSet other = ImageSet.fromJson(new JSONObject(
            "{\"AMEX\":[{\"type\":\"PNG\",\"width\":\"60\",\"url\":\"a60\"}],"
                + "\"JCB\":[{\"type\":\"PNG\",\"width\":\"10\",\"url\":\"j10\"}]}"));
        set.merge(other);
        set.merge(null);
        // The three entries are VISA, AMEX and JCB: the other set's AMEX replaces the original
        // one, JCB is added, and merge(null) changes nothing.
        assertEquals(3, set.getImages().size());
        assertEquals("a60", set.getImages().get("AMEX").getUrl());
        assertEquals("v300a", set.getImages().get("VISA").getUrl());
    }
}
