/*
 * Both methods work on the same array, offset and length window, and this base holds no state of
 * its own.
 */
package app.text;

/** Reads and writes a number of 1 to 8 bytes in a byte array; the subclass fixes the byte order. */
public abstract class AbstractLongCodec {
    public abstract long decodeLong(byte[] data, int offset, int length);

    public abstract void encodeLong(long value, byte[] data, int offset, int length);
}
