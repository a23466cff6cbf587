/*
 * initTables loads P and the S-boxes from PI_WORDS. expandKey then mixes in the key and rewrites
 * every table through encryptBlock, after which encryptBlock ciphers blocks with the finished
 * tables. All mutable state lives in the caller's arrays.
 */
package app.text;

import java.math.BigInteger;
import org.bouncycastle.util.Pack;

/**
 * The Blowfish primitives (Schneier, 1993) over a P-array of 18 words and four 256-word S-boxes,
 * whose initial values are the hexadecimal digits of pi's fraction, computed once here.
 */
public class BlowfishCore {
    static final int[] PI_WORDS = piWords(18 + 4 * 256);

    /** The first count 32-bit words of pi's fraction (pi = 16 atan(1/5) - 4 atan(1/239)). */
    static int[] piWords(int count) {
        // The 64 guard bits beyond the 32 needed per word absorb the truncation of every integer
        // division. For 1042 words this comes to 33408 bits.
        int bits = 32 * count + 64;
        BigInteger one = BigInteger.ONE.shiftLeft(bits);
        BigInteger pi = arctanInverse(5, one).shiftLeft(4).subtract(arctanInverse(239, one).shiftLeft(2));
        BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
        int[] words = new int[count];
        for (int i = 0; i < count; i++) {
            // intValue keeps the low 32 bits of the shifted number, so word 0 is the most
            // significant.
            words[i] = fraction.shiftRight(32 * (count - 1 - i)).intValue();
        }
        return words;
    }

    static BigInteger arctanInverse(int x, BigInteger one) {
        BigInteger x2 = BigInteger.valueOf((long) x * x);
        BigInteger term = one.divide(BigInteger.valueOf(x));
        BigInteger sum = term;
        // This sums the series 1/x - 1/(3x^3) + 1/(5x^5) - and so on. term holds one/x^(2n+1) and
        // is divided by 2n+1 before being added with alternating sign, and the loop stops once
        // term truncates to zero.
        for (int n = 1; term.signum() != 0; n++) {
            term = term.divide(x2);
            BigInteger t = term.divide(BigInteger.valueOf(2L * n + 1));
            sum = (n & 1) == 1 ? sum.subtract(t) : sum.add(t);
        }
        return sum;
    }

    public static void initTables(int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        System.arraycopy(PI_WORDS, 0, p, 0, 18);
        System.arraycopy(PI_WORDS, 18, s0, 0, 256);
        // The offsets follow the layout: 18 P words, then 256 words per S-box starting at 18, 274,
        // 530 and 786.
        System.arraycopy(PI_WORDS, 274, s1, 0, 256);
        System.arraycopy(PI_WORDS, 530, s2, 0, 256);
        System.arraycopy(PI_WORDS, 786, s3, 0, 256);
    }

    public static int readWord(byte[] b, int offset) {
        return Pack.bigEndianToInt(b, offset);
    }

    public static void writeWord(int v, byte[] b, int offset) {
        Pack.intToBigEndian(v, b, offset);
    }

    /** One Feistel round: x ^ F(y) ^ P[i]. */
    public static int round(int[] p, int[] s0, int[] s1, int[] s2, int[] s3, int x, int y, int i) {
        // The additions wrap modulo 2^32 through int overflow.
        int f = ((s0[y >>> 24] + s1[y >>> 16 & 0xff]) ^ s2[y >>> 8 & 0xff]) + s3[y & 0xff];
        return x ^ f ^ p[i];
    }

    /** Encrypts the eight bytes of block in place. */
    public static void encryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        int left = readWord(block, 0) ^ p[0];
        int right = readWord(block, 4);
        // Each pair of rounds uses P[i] and P[i+1], covering P[1] to P[16]. Writing right first
        // undoes the last swap.
        for (int i = 1; i < 16; i += 2) {
            right = round(p, s0, s1, s2, s3, right, left, i);
            left = round(p, s0, s1, s2, s3, left, right, i + 1);
        }
        right ^= p[17];
        writeWord(right, block, 0);
        writeWord(left, block, 4);
    }

    /** The key schedule: P is XORed with the cycled key, then P and the S-boxes are re-encrypted. */
    public static void expandKey(byte[] key, byte[] unused, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        for (int i = 0, k = 0; i < 18; i++) {
            int word = 0;
            for (int j = 0; j < 4; j++, k++) {
                // The key bytes are cycled, so a 4-byte key repeats in every word. An empty key
                // throws ArithmeticException.
                word = word << 8 | (key[k % key.length] & 0xff);
            }
            p[i] ^= word;
        }
        byte[] block = new byte[8];
        int[][] tables = {p, s0, s1, s2, s3};
        for (int[] table : tables) {
            for (int i = 0; i < table.length; i += 2) {
                // block is not reset between calls, so each encryption starts from the previous
                // output. P is rewritten first, and later encryptions already use its new values.
                encryptBlock(block, p, s0, s1, s2, s3);
                table[i] = readWord(block, 0);
                table[i + 1] = readWord(block, 4);
            }
        }
    }
}
