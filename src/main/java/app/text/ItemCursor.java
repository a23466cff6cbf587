/*
 * Tracks a read index over a string vector; hasNext is false while items is null.
 */
package app.text;

import java.util.Vector;

public class ItemCursor {
    public Vector<String> items = null;

    public int index = 0;

    public boolean hasNext() {
        return (this.items != null && this.index < this.items.size());
    }
}
