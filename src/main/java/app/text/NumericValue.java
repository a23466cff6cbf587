/*
 * A 256-bit value held as eight int words, lowest first.
 */
package app.text;

/**
 * One field element as 32-bit words, least significant first (see EdMath).
 */
public class NumericValue {
    public int[] words = new int[8];
}
