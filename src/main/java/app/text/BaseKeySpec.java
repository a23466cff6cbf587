/*
 * Its only member is a static helper that changes the key array in place.
 */
package app.text;

/** Base of the DES-family specs. */
public abstract class BaseKeySpec extends BaseCipher2 {
    /** Sets the low bit of each key byte so that the byte has odd parity. */
    public static void adjustParity(byte[] key) {
        for (int i = 0; i < key.length; i++) {
            int b = key[i] & 0xfe;
            // 0x00 becomes 0x01 and 0x03 becomes 0x02, because the upper seven bits are kept as
            // they are.
            key[i] = (byte) (b | ((Integer.bitCount(b) & 1) ^ 1));
        }
    }
}
