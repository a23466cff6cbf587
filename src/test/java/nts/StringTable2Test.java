/*
 * StringTable2.formatTriple, StringTable2.decodeText and IntJoiner2.decodeKey must give one string
 * for the same three ints. Changing one int or one input character must change the output.
 * Results, negative ints included, may hold only letters, digits and underscores.
 */
package nts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringTable2Test {
    @Test
    public void hiddenStringsAreStableOpaqueTokens() {
        String a = StringTable2.formatTriple(12, 5, 77);
        assertEquals(a, StringTable2.decodeText(12, 5, 77));
        assertEquals(a, app.text.IntJoiner2.decodeKey(12, 5, 77));
        assertNotEquals(a, StringTable2.formatTriple(12, 5, 78));
        assertNotEquals(app.text.ChallengeHelper.xorDecode("abc", 0, 3, 9), app.text.ChallengeHelper.xorDecode("abd", 0, 3, 9));
        assertTrue(a.matches("[A-Za-z0-9_]+"));
        assertTrue(app.text.StringTable2.joinInts2(-1, 2, -3).matches("[A-Za-z0-9_]+"));
    }
}
