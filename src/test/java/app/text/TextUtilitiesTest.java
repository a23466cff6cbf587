package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import org.junit.Test;

public class TextUtilitiesTest {
    static List<String> tokens(String text, String delimiters, boolean quotes) {
        CharScanner s = new CharScanner();
        s.source = text;
        s.length = text.length();
        s.delimiters = delimiters;
        s.honorQuotes = quotes;
        List<String> out = new ArrayList<>();
        while (s.hasMoreTokens())
            out.add(s.nextToken());
        return out;
    }

    @Test
    public void charScannerSplitsOnDelimitersAndKeepsQuotedSections() {
        String plain = "alpha, beta,,gamma delta";
        List<String> expected = new ArrayList<>();
        for (StringTokenizer t = new StringTokenizer(plain, ", "); t.hasMoreTokens(); )
            expected.add(t.nextToken());
        assertEquals(expected, tokens(plain, ", ", false));
        assertEquals(List.of("\"x y\"", "z", "w", "'p q'r"), tokens("\"x y\" z w 'p q'r", " ", true));
        assertEquals(List.of("a", "'b\\"), tokens("a 'b\\", " ", true));
    }

    @Test
    public void patternWrapperTakesDotAllAndMultilineTogether() {
        PatternMatcher m = new PatternWrapper("^b.c$", 3).matcher("a\nb\nc\nd");
        assertTrue(m.found);
        assertEquals("b\nc", m.group(0));
    }

    @Test
    public void stringInternerSharesEqualRunsAcrossGrowth() {
        StringInterner interner = new StringInterner();
        StringBuilder b = new StringBuilder();
        String[] first = new String[200];
        for (int i = 0; i < first.length; i++) {
            b.setLength(0);
            b.append("<name").append(i).append('>');
            first[i] = interner.intern(b, 1, b.length() - 1);
            assertEquals("name" + i, first[i]);
        }
        for (int i = 0; i < first.length; i++) {
            StringBuilder again = new StringBuilder("name" + i);
            assertSame(first[i], interner.intern(again, 0, again.length()));
        }
        assertEquals("", interner.intern(b, 3, 3));
    }

    @Test
    public void dateHelperParsesWithTheFittingPatternAndFormats() throws Exception {
        String[] patterns = {"dd.MM.yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss"};
        SimpleDateFormat oracle = new SimpleDateFormat(patterns[1], Locale.US);
        assertEquals(oracle.parse("2024-03-05T10:20:30"), DateHelper.parseDate("2024-03-05T10:20:30", patterns));
        assertEquals(202, org.junit.Assert.assertThrows(CodedException.class, () -> DateHelper.parseDate("no date", patterns)).code);

        Date when = new Date(1700000000000L);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        assertEquals(utc.format(when), new DateHelper(1700000000000L).formatWith("yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void bufferedOutputKeepsTheOrderOfBytesAndBlocks() throws Exception {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        BufferedOutput out = new BufferedOutput(sink);
        for (int i = 0; i < 1500; i++) {
            out.writeByte(i);
            expected.write(i);
        }
        byte[] block = "block".getBytes();
        out.writeBytes(block, 1, 3);
        expected.write(block, 1, 3);
        out.writeByte('!');
        expected.write('!');
        out.flush();
        assertArrayEquals(expected.toByteArray(), sink.toByteArray());
    }

    @Test
    public void byteSinkFormatsLikeStringFormat() {
        assertEquals(String.format("%d,%.1f|%.2f", 5, 9.96, 2.995), ByteSink.format("%hd,%.1f|%.2f", (short) 5, 9.96, 2.995));
    }
}
