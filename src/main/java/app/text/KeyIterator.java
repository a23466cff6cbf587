/*
 * Wraps an Enumeration so a caller reads key after each true hasNext. Once hasNext answers false,
 * key and current keep the last entry.
 */
package app.text;

import java.util.Enumeration;

/**
 * Walks the keys of a table: each hasNext() that answers true moves key (and current, the same key
 * as an Integer when it is one) to the next entry.
 */
public class KeyIterator {
    public Object key;
    public Integer current;
    private final Enumeration keys;

    public KeyIterator(Enumeration keys) {
        this.keys = keys;
    }

    public boolean hasNext() {
        if (!keys.hasMoreElements())
            return false;
        key = keys.nextElement();
        // current is null for keys that are not Integers.
        current = key instanceof Integer ? (Integer) key : null;
        return true;
    }
}
