/*
 * A plain holder of key values as byte arrays, read and set directly by callers; it has no
 * behavior, and any field may stay null.
 */
package app.text;

/**
 * RSA key values as big-endian magnitudes: modulus, exponents and the CRT values.
 */
public class EcPrivateKeyData {
    public byte[] modulus;
    public byte[] publicExponent;
    public byte[] privateExponent;
    public byte[] primeP;
    public byte[] primeQ;
    public byte[] primeExponentP;
    public byte[] primeExponentQ;
    public byte[] crtCoefficient;
}
