/*
 * Checks StringUtils' text helpers: digit normalisation and grouping, in-place replacement on a
 * StringBuilder, and UTF-8 reading and encoding.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void normalisesAndGroupsDigits() {
        // Arabic-Indic and Devanagari digits become ASCII; ASCII-only input is returned as is.
        assertEquals("Nr 123-45", StringUtils.normalizeDigits("Nr \u0661\u0662\u0663-\u096a\u096b"));
        assertFalse(StringUtils.hasNonAsciiDigit("abc 123"));
        // Within each run of digits an underscore goes between neighbours, and other characters
        // stay. So "123" becomes "1_2_3", a lone "4" stays, and "56" becomes "5_6".
        assertEquals("a1_2_3b4c5_6 7_8_9", StringUtils.separateDigitGroups("a123b4c56 789"));
        assertEquals("1_2 1_2_3_4 1_2", StringUtils.separateDigitGroups("12 1234 12"));
    }

    @Test
    public void replacesWithoutRematchingTheReplacement() {
        StringBuilder text = new StringBuilder("a-b-a");
        // Each "a" is doubled exactly once, so scanning must resume after the inserted text rather
        // than match it again.
        StringUtils.replaceAll(text, "a", "aa");
        assertEquals("aa-b-aa", text.toString());
        StringUtils.removeAll(text, "-");
        assertEquals("aabaa", text.toString());
    }

    @Test
    public void readsStreamWithCharactersSplitAcrossReads() throws Exception {
        StringBuilder s = new StringBuilder();
        // Each pair is a 2-byte and a 3-byte UTF-8 character, so 700 pairs make 3500 bytes.
        // Chunked reads of that are likely to split a character between reads.
        for (int i = 0; i < 700; i++) {
            s.append("\u00e9\u20ac");
        }
        byte[] bytes = s.toString().getBytes(StandardCharsets.UTF_8);
        assertEquals(s.toString(), StringUtils.readStream(new ByteArrayInputStream(bytes)));
        assertEquals(new String(bytes, StandardCharsets.UTF_8),
            new String(StringUtils.toUtf8Bytes(s), StandardCharsets.UTF_8));
    }
}
