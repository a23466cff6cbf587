package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageAssetTest {

    @Test
    public void keepsAllFieldsInOrderThroughParcel() {
        String[] fields = {"PNG", "120", "80", "https://img/visa.png", "Visa"};
        Parcel in = Parcel.obtain();
        for (String f : fields) {
            in.writeString(f);
        }
        in.setDataPosition(0);
        ImageAsset asset = ImageAsset.CREATOR.createFromParcel(in);
        assertEquals("https://img/visa.png", asset.getUrl());

        Parcel out = Parcel.obtain();
        asset.writeToParcel(out, 0);
        out.setDataPosition(0);
        for (String f : fields) {
            assertEquals(f, out.readString());
        }
        out.setDataPosition(0);
        ImageAsset copy = ImageAsset.CREATOR.createFromParcel(out);
        assertEquals(asset, copy);
        assertEquals(asset.hashCode(), copy.hashCode());
        ImageAsset urlOnly = new ImageAsset();
        urlOnly.setUrl("https://img/visa.png");
        assertNotEquals(asset, urlOnly);
        in.recycle();
        out.recycle();
    }
}
