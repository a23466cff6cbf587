/*
 * Holds five 16-entry int arrays, all zero when constructed; no methods.
 */
package app.text;

public class RoundKeys {
    public int[] roundKeyA = new int[16];
    public int[] roundKeyB = new int[16];
    public int[] roundKeyC = new int[16];
    public int[] roundKeyD = new int[16];
    public int[] roundKeyE = new int[16];
}
