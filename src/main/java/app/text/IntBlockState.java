/*
 * Holds five independent 16-int arrays, zero-filled on construction, with no behaviour of its own.
 */
package app.text;

public class IntBlockState {
    public int[] state0 = new int[16];
    public int[] state1 = new int[16];
    public int[] state2 = new int[16];
    public int[] state3 = new int[16];
    public int[] state4 = new int[16];
}
