/*
 * A plain holder with public fields and no checks, so callers set every field before handing it
 * over.
 */
package app.text;

/**
 * One message for CcmCipher.processCcm: the key, the nonce (7 to 13 bytes), the additional data, and
 * the tag of macLength bytes (written on encryption, checked on decryption).
 */
public class AeadParams {
    public byte[] key;
    public byte[] nonce;
    public byte[] aad;
    public byte[] mac;
    public int macLength;
}
