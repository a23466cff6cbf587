/*
 * Bytes can be fed through update in any number of pieces, and getValue reads the running sum
 * without resetting it.
 */
package app.text;

import java.util.zip.Adler32;

/** Adler-32 of the inflated bytes, given as the 4 big-endian bytes of a zlib trailer. */
public class AdlerChecksum {
    public Adler32 adler = new Adler32();

    public AdlerChecksum() {
    }

    public void update(byte[] buffer, int offset, int length) {
        adler.update(buffer, offset, length);
    }

    public byte[] getValue() {
        long v = adler.getValue();
        // The most significant byte comes first: a sum of 0x11E60398 gives the bytes 11 E6 03 98.
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
