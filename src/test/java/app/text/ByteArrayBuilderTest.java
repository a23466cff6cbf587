/*
 * Checks that a ranged append after a plain one copies only count bytes, starting at offset.
 */
package app.text;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ByteArrayBuilderTest {
    @Test
    public void appendRangeTakesOffsetAndCount() {
        ByteArrayBuilder b = new ByteArrayBuilder(4);
        b.append(new byte[] {1, 2});
        b.append(new byte[] {9, 9, 3, 4, 5, 9}, 2, 3); // a later append goes through appendRange
        // Offset 2 and count 3 pick 3, 4 and 5, and the 9s around them must not appear.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, b.toByteArray());
    }
}
