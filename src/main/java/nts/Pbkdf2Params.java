/*
 * A plain mutable holder with public fields and no checks, where every field stays null or zero
 * until a caller sets it.
 */
package nts;

/**
 * The inputs and output of one PBKDF2 run (Bytes.pbkdf2).
 */
public class Pbkdf2Params {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public String algorithm;
    public int bitLength;
    public int iterations;
    public byte[] password;
    public byte[] salt;
    public byte[] output;
}
