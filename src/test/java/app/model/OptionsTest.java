/*
 * Checks that Options written with writeToParcel and read back through CREATOR is equal to the
 * original but a different object, keeping title, mode and extras.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Test
    public void builtOptionsComeBackFromAParcel() {
        Options options = new Options.Builder().setTitle("Checkout").build();
        // The extra is put in after build, so the round trip only keeps locale if getExtras hands
        // back the map that Options itself holds.
        options.getExtras().put("locale", "en-GB");

        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Options back = Options.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertNotSame(options, back);
        assertEquals(options, back);
        assertEquals("Checkout", back.getTitle());
        // Only the title is set, so 5 is the default mode.
        assertEquals(5, back.getMode());
        assertEquals("en-GB", back.getExtra("locale"));
    }
}
