/*
 * Growable parallel stacks of names and indexes, with size marking the next free slot of both.
 */
package app.text;

/** Names (or, in arrays, 1-based indexes) of the containers open while parsing. */
public class PathStack {
    public int size = 0;
    public String[] names = new String[16];
    public int[] indexes = new int[16];

    public void push(String name, int index) {
        if (size == names.length) {
            // Both arrays are doubled together, so each name stays paired with its index in the
            // same slot.
            names = java.util.Arrays.copyOf(names, size * 2);
            indexes = java.util.Arrays.copyOf(indexes, size * 2);
        }
        names[size] = name;
        indexes[size++] = index;
    }

    public void pop() {
        size--;
    }
}
