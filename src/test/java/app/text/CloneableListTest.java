/*
 * Checks that CloneableList, writing into a Vector, stores a clone of each element's data where
 * cloning works and falls back to the element's own data where clone throws, keeping count and
 * order.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class CloneableListTest {
    @Test
    public void keepsAnElementThatCannotBeCloned() {
        ReportEntry first = new ReportEntry("C001", "Android", 1, 0);
        // Its clone always throws, so addAll has to fall back to this wrapper's data object
        // instead of a copy.
        RecordWrapper fixed = new RecordWrapper() {
            @Override
            public Object clone() throws CloneNotSupportedException {
                throw new CloneNotSupportedException();
            }
        };
        ReportEntry last = new ReportEntry("C002", "Pixel", 1, 0);
        Vector stored = new Vector();
        new CloneableList(stored, false).addAll(List.of(first, fixed, last));

        assertEquals(3, stored.size());
        assertEquals("C001", ((RecordData) stored.get(0)).id);
        // A different object proves the first entry was cloned; assertSame on index 1 proves the
        // failing element kept its original data.
        assertNotSame(first.data, stored.get(0));
        assertSame(fixed.data, stored.get(1));
        assertEquals("C002", ((RecordData) stored.get(2)).id);
    }
}
