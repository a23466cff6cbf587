/*
 * Describes DES to the cipher framework and builds its round keys. loadWords applies PC1 to the
 * 64-bit key and rotates the two 28-bit halves per SHIFTS. It then compresses each rotated pair
 * with PC2 into a 48-bit round key. encryptBlock passes that one schedule as all three of
 * Cipher192Spec's schedules.
 */
package app.text;

/**
 * DES (FIPS 46-3): the spec for single-key DES, and the key schedule that fills the 32-int
 * schedules DesRounds reads (round key i as two 24-bit halves at 2i and 2i+1).
 */
public class IntCipherRound extends BaseKeySpec {
    static final int[] PC1 = {57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35, 27, 19, 11, 3,
        60, 52, 44, 36, 63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20,
        12, 4};
    static final int[] PC2 = {14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2, 41,
        52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32};
    static final int[] SHIFTS = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};

    public IntCipherRound() {
        // Only one size is accepted: 64 bits, including the eight parity bits that PC1 drops.
        keySizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};
        keyBits = 64;
        blockBits = 64;
        ivBits = 64;
    }

    /** Fills schedule (32 ints) from the eight key bytes at offset. */
    public static void loadWords(byte[] key, int offset, int[] schedule) {
        long k = 0;
        for (int i = 0; i < 8; i++) {
            // Key bytes are read big-endian, so key[offset] becomes the top byte of k.
            k = (k << 8) | (key[offset + i] & 0xff);
        }
        long cd = DesRounds.permute(k, PC1, 64);
        // PC1 yields 56 bits: C is the upper 28 and D the lower 28.
        int c = (int) (cd >>> 28) & 0xfffffff;
        int d = (int) cd & 0xfffffff;
        for (int round = 0; round < 16; round++) {
            for (int s = 0; s < SHIFTS[round]; s++) {
                // Each step rotates left by one within 28 bits. Rounds 1, 2, 9 and 16 rotate once
                // and the others twice, 28 in all.
                c = ((c << 1) | (c >>> 27)) & 0xfffffff;
                d = ((d << 1) | (d >>> 27)) & 0xfffffff;
            }
            long roundKey = DesRounds.permute(((long) c << 28) | d, PC2, 56);
            // The 48-bit round key is split into two 24-bit words; for example, round 3 fills
            // schedule[6] and schedule[7].
            schedule[2 * round] = (int) (roundKey >>> 24) & 0xffffff;
            schedule[2 * round + 1] = (int) roundKey & 0xffffff;
        }
    }

    /** Encrypts the eight bytes of block in place. */
    public static void encryptBlock(byte[] block, int[] schedule) {
        Cipher192Spec.encryptBlock(block, schedule, schedule, schedule);
    }

    @Override
    public Transformer createEncryptor(byte[] key, byte[] iv) {
        return new BlockCipher2(key, iv, mode, padding, ivBits);
    }

    @Override
    public Transformer createDecryptor(byte[] key, byte[] iv) {
        return new SubkeyCipher(key, iv, mode, padding, ivBits);
    }
}
