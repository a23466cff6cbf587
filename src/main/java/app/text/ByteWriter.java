/*
 * Stores non-negative integers as little-endian 32-bit word arrays. Each arithmetic static
 * converts its operands to BigInteger through value(), computes the result there, and stores it
 * back through set(). Only the first size words count. Words above size may keep stale values,
 * because set() and copy() never clear them. Results wider than 768 words throw CodecException.
 */
package app.text;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * A non-negative multiprecision integer: words holds 32-bit words, least significant first, and
 * size is how many of them are in use (0 for zero, which EC code also reads as the point at
 * infinity). The buffer holds at most 768 words. The statics write their result into the last argument.
 */
public class ByteWriter {
    public static final String OVERFLOW_MSG = "integer overflow";

    public int[] words = new int[768];
    public int size;

    /**
     * Reads only the first size words, most significant first. A size of 0 gives zero.
     */
    public static BigInteger value(ByteWriter a) {
        // The extra leading byte stays 0, so BigInteger reads the value as positive even when the
        // top word has its high bit set. For example, size 1 with word 0xFFFFFFFF gives bytes 00
        // FF FF FF FF, which is 4294967295.
        byte[] b = new byte[a.size * 4 + 1];
        for (int i = 0; i < a.size; i++)
            for (int j = 0; j < 4; j++)
                b[b.length - 1 - i * 4 - j] = (byte) (a.words[i] >>> (8 * j));
        return new BigInteger(b);
    }

    /** Stores v with the minimal word count. */
    public static void set(ByteWriter out, BigInteger v) {
        // Rounds the bit length up to whole words: 2^32 has 33 bits, so n is (33+31)>>>5 = 2. Zero
        // has bit length 0, so n is 0.
        int n = (v.bitLength() + 31) >>> 5;
        if (n > out.words.length) throw new CodecException(OVERFLOW_MSG);
        // intValue() keeps the low 32 bits of each shifted value, which is word i.
        for (int i = 0; i < n; i++) out.words[i] = v.shiftRight(32 * i).intValue();
        out.size = n;
    }

    /** Reads len big-endian bytes; size is the word count of len bytes, leading zeros included. */
    public static void fromBytes(byte[] data, int offset, int len, ByteWriter out) {
        set(out, new BigInteger(1, java.util.Arrays.copyOfRange(data, offset, offset + len)));
        // Pads the word count to the byte length. Five bytes holding the value 1 give size 1 from
        // set(), then n = (5+3)>>>2 = 2, so word 1 is cleared and size becomes 2.
        int n = (len + 3) >>> 2;
        for (int i = out.size; i < n; i++) out.words[i] = 0;
        out.size = Math.max(out.size, n);
    }

    public static void copy(ByteWriter dst, ByteWriter src) {
        // Copies only src.size words. dst's words above that keep what they held.
        System.arraycopy(src.words, 0, dst.words, 0, src.size);
        dst.size = src.size;
    }

    public static void add(ByteWriter a, ByteWriter b, ByteWriter out) { set(out, value(a).add(value(b))); }

    public static void multiply(ByteWriter a, ByteWriter b, ByteWriter out) { set(out, value(a).multiply(value(b))); }

    public static void mod(ByteWriter a, ByteWriter m, ByteWriter out) { set(out, value(a).mod(value(m))); }

    /** out = a^-1 mod m; temp is scratch. */
    public static void modInverse(ByteWriter a, ByteWriter m, ByteWriter temp, ByteWriter out) {
        set(out, value(a).modInverse(value(m)));
    }

    /**
     * Shifts in place, writing the result back into a.
     */
    public static void shiftRight(ByteWriter a, int bits) { set(a, value(a).shiftRight(bits)); }

    public static int bitLength(ByteWriter a) { return value(a).bitLength(); }

    public static boolean isZero(ByteWriter a) { return value(a).signum() == 0; }

    public static boolean isEqual(ByteWriter a, ByteWriter b) { return value(a).equals(value(b)); }

    /** True when both use the same number of words. */
    public static boolean equalElements(ByteWriter a, ByteWriter b) { return a.size == b.size; }

    public static boolean isGreaterOrEqual(ByteWriter a, ByteWriter b) { return value(a).compareTo(value(b)) >= 0; }

    /** Fills count random words. */
    public static void randomize(ByteWriter a, int count) { set(a, new BigInteger(count * 32, new SecureRandom())); }
}
