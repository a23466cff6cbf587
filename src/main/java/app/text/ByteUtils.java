/*
 * Forwards each helper unchanged to the Codec method of the same name, so the behaviour on null or
 * empty input is Codec's.
 */
package app.text;

/** Small byte-array helpers. */
public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] copyRange(byte[] data, int offset, int length) {
        return Codec.copyRange(data, offset, length);
    }

    public static boolean isNullOrEmpty(String text) {
        return Codec.isNullOrEmpty(text);
    }

    public static byte[] nullToEmptyBytes(byte[] data) {
        return Codec.nullToEmptyBytes(data);
    }
}
