/*
 * run unpacks the two ints into one 64-bit value and applies IP. It then does sixteen Feistel
 * rounds with f, swaps the halves, applies FP and packs the result back in place. decrypt follows
 * the same path with the round keys in reverse order. Every permutation goes through permute,
 * which reads table entries as 1-based bit numbers of its input.
 */
package app.text;

/**
 * The DES rounds (FIPS 46-3) on a block of two ints packed little-endian from eight bytes, with the
 * 32-int schedule of IntCipherRound: two 24-bit halves of each 48-bit round key.
 */
public class DesRounds {
    static final int[] IP = {58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4, 62, 54, 46, 38, 30, 22, 14, 6,
        64, 56, 48, 40, 32, 24, 16, 8, 57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3, 61, 53, 45, 37, 29, 21, 13, 5,
        63, 55, 47, 39, 31, 23, 15, 7};
    /** The final permutation, IP's inverse. */
    static final int[] FP = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            // Inverts IP by swapping position and source: IP[0] = 58 gives FP[57] = 1, so the bit
            // IP moved from 58 to position 1 returns to 58.
            FP[IP[i] - 1] = i + 1;
        }
    }
    static final int[] E = {32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17, 16, 17, 18, 19,
        20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1};
    static final int[] P = {16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10, 2, 8, 24, 14, 32, 27, 3, 9, 19, 13,
        30, 6, 22, 11, 4, 25};
    static final String[] S = {
        "e4d12fb83a6c5907" + "0f74e2d1a6cb9538" + "41e8d62bfc973a50" + "fc8249175b3ea06d",
        "f18e6b34972dc05a" + "3d47f28ec01a69b5" + "0e7ba4d158c6932f" + "d8a13f42b67c05e9",
        "a09e63f51dc7b428" + "d709346a285ecbf1" + "d6498f30b12c5ae7" + "1ad069874fe3b52c",
        "7de3069a1285bc4f" + "d8b56f03472c1ae9" + "a690cb7df13e5284" + "3f06a1d8945bc72e",
        "2c417ab6853fd0e9" + "eb2c47d150fa3986" + "421bad78f9c5630e" + "b8c71e2d6f09a453",
        "c1af92680d34e75b" + "af427c9561de0b38" + "9ef528c3704a1db6" + "432c95fabe17608d",
        "4b2ef08d3c975a61" + "d0b7491ae35c2f86" + "14bdc37eaf680592" + "6bd814a7950fe23c",
        "d2846fb1a93e50c7" + "1fd8a374c56b0e92" + "7b419ce206adf358" + "21e74a8dfc90356b"};

    /** Bit n (1 = most significant) of the 64-bit value v. */
    static long bit(long v, int n, int width) {
        // width is the size of v, so n = 1 means bit 31 when width is 32.
        return (v >>> (width - n)) & 1L;
    }

    static long permute(long v, int[] table, int width) {
        // The output holds one bit per table entry, so E makes 48 bits from 32 and P keeps 32.
        long r = 0;
        for (int n : table) {
            r = (r << 1) | bit(v, n, width);
        }
        return r;
    }

    static int f(int r, long roundKey) {
        long x = permute(r & 0xffffffffL, E, 32) ^ roundKey;
        int out = 0;
        for (int box = 0; box < 8; box++) {
            // Box 0 takes the top six of the 48 bits, box 7 the lowest six.
            int six = (int) (x >>> (42 - 6 * box)) & 0x3f;
            // The row is the outer two bits and the column the middle four; e.g. 100101 gives row
            // 3 and column 2, so hex digit 50 of the box's string.
            int row = ((six >> 4) & 2) | (six & 1);
            int col = (six >> 1) & 0xf;
            out = (out << 4) | Character.digit(S[box].charAt(row * 16 + col), 16);
        }
        return (int) permute(out & 0xffffffffL, P, 32);
    }

    static void run(int[] block, int[] subkeys, boolean decrypt) {
        // reverseBytes makes block[0]'s first byte the most significant byte of the 64-bit value.
        long in = ((Integer.reverseBytes(block[0]) & 0xffffffffL) << 32) | (Integer.reverseBytes(block[1]) & 0xffffffffL);
        long v = permute(in, IP, 64);
        int l = (int) (v >>> 32);
        int r = (int) v;
        for (int round = 0; round < 16; round++) {
            int k = decrypt ? 15 - round : round;
            // Only the low 24 bits of each subkey int are used.
            long roundKey = ((subkeys[2 * k] & 0xffffffL) << 24) | (subkeys[2 * k + 1] & 0xffffffL);
            int t = r;
            r = l ^ f(r, roundKey);
            l = t;
        }
        // The halves go back in swapped order, undoing the last round's exchange.
        long pre = ((r & 0xffffffffL) << 32) | (l & 0xffffffffL);
        long out = permute(pre, FP, 64);
        block[0] = Integer.reverseBytes((int) (out >>> 32));
        block[1] = Integer.reverseBytes((int) out);
    }

    public static void encrypt(int[] block, int[] subkeys) {
        run(block, subkeys, false);
    }

    public static void decrypt(int[] block, int[] subkeys) {
        run(block, subkeys, true);
    }
}
