/*
 * Adds only the count field to the inherited name and value pair.
 */
package app.text;

/** A header entry: name (first), value (second) and how the value is written (count). */
public class KeyPair2 extends HashPair {
    public int count;
}
