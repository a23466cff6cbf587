/*
 * Holds one fixed-size array of sixteen ints and has no behavior.
 */
package app.text;

/**
 * The 16-word table that goes with FrequencyTable's counts (EdMath keeps a point's y in it).
 */
public class HuffmanTree {
    public int[] values = new int[16];
}
