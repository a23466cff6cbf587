/*
 * expandKey fills both round-key arrays, and the caller must size each to at least blockSize / 4 *
 * (rounds + 1) words. encryptBlock takes the forward array and decryptBlock the reversed one, and
 * both work in place on a single block.
 */
package app.text;

import org.bouncycastle.util.Pack;

/**
 * Rijndael with a block of 16 to 32 bytes and a key of 16, 24 or 32 bytes (BlockDecoder), on
 * AesCipher's S-boxes. The block is taken column by column; round keys are big-endian words,
 * blockSize / 4 of them a round.
 */
public final class BlockCipherCore {
    private BlockCipherCore() {
    }

    /**
     * Fills enc with the round keys in order and dec with the same rounds last to first; returns the
     * number of rounds.
     */
    public static int expandKey(byte[] key, int blockSize, int[] enc, int[] dec) {
        int nk = key.length / 4;
        int nb = blockSize / 4;
        // A 16-byte key and block give nk = 4, nb = 4, 10 rounds and 44 words. A 16-byte key with
        // a 32-byte block gives 14 rounds and 120 words.
        int rounds = Math.max(nk, nb) + 6;
        int total = nb * (rounds + 1);
        int rcon = 1;
        for (int i = 0; i < total; i++) {
            if (i < nk) {
                enc[i] = Pack.bigEndianToInt(key, 4 * i);
                continue;
            }
            int t = enc[i - 1];
            if (i % nk == 0) {
                // At every multiple of nk, the word is rotated one byte left, each byte is
                // substituted, and rcon is XORed into the top byte.
                t = subWord(t << 8 | t >>> 24) ^ rcon << 24;
                rcon = AesCipher.xtime(rcon);
            } else if (nk > 6 && i % nk == 4) {
                t = subWord(t);
            }
            enc[i] = enc[i - nk] ^ t;
        }
        for (int r = 0; r <= rounds; r++) {
            // Round r of dec is round rounds - r of enc, so decryption walks the same keys
            // backwards.
            System.arraycopy(enc, (rounds - r) * nb, dec, r * nb, nb);
        }
        return rounds;
    }

    public static void encryptBlock(byte[] block, int[] keys, int rounds, int blockSize) {
        int[] shifts = shifts(blockSize / 4);
        addRoundKey(block, keys, 0, blockSize);
        for (int r = 1; r <= rounds; r++) {
            for (int i = 0; i < blockSize; i++) {
                block[i] = (byte) AesCipher.SBOX[block[i] & 0xff];
            }
            shiftRows(block, blockSize, shifts, false);
            if (r < rounds) {
                for (int c = 0; c < blockSize; c += 4) {
                    mixColumn(block, c, false);
                }
            }
            addRoundKey(block, keys, r, blockSize);
        }
    }

    /** keys are the decryption round keys of expandKey. */
    public static void decryptBlock(byte[] block, int[] keys, int rounds, int blockSize) {
        int[] shifts = shifts(blockSize / 4);
        addRoundKey(block, keys, 0, blockSize);
        for (int r = 1; r <= rounds; r++) {
            // The inverse steps run in reverse order. The key is added before the inverse
            // MixColumns because these round keys are not transformed.
            shiftRows(block, blockSize, shifts, true);
            for (int i = 0; i < blockSize; i++) {
                block[i] = (byte) AesCipher.INV_SBOX[block[i] & 0xff];
            }
            addRoundKey(block, keys, r, blockSize);
            if (r < rounds) {
                for (int c = 0; c < blockSize; c += 4) {
                    mixColumn(block, c, true);
                }
            }
        }
    }

    private static int subWord(int w) {
        return AesCipher.SBOX[w >>> 24] << 24 | AesCipher.SBOX[w >>> 16 & 0xff] << 16
                | AesCipher.SBOX[w >>> 8 & 0xff] << 8 | AesCipher.SBOX[w & 0xff];
    }

    /** How far rows 1 to 3 move left, by the number of columns. */
    private static int[] shifts(int nb) {
        // These are Rijndael's row offsets: blocks of 28 and 32 bytes shift the upper rows
        // further.
        return nb == 8 ? new int[]{0, 1, 3, 4} : nb == 7 ? new int[]{0, 1, 2, 4} : new int[]{0, 1, 2, 3};
    }

    private static void addRoundKey(byte[] block, int[] keys, int round, int blockSize) {
        int nb = blockSize / 4;
        for (int c = 0; c < nb; c++) {
            int w = keys[round * nb + c];
            // Byte 4*c + r holds row r of column c, so the word's top byte meets row 0.
            block[4 * c] ^= (byte) (w >>> 24);
            block[4 * c + 1] ^= (byte) (w >>> 16);
            block[4 * c + 2] ^= (byte) (w >>> 8);
            block[4 * c + 3] ^= (byte) w;
        }
    }

    private static void shiftRows(byte[] block, int blockSize, int[] shifts, boolean inverse) {
        int nb = blockSize / 4;
        byte[] row = new byte[nb];
        for (int r = 1; r < 4; r++) {
            // The inverse moves right by using nb - s. With nb = 4 and s = 1, the forward step
            // gives column 0 the old column 1 and the inverse gives it the old column 3.
            int s = inverse ? nb - shifts[r] : shifts[r];
            for (int c = 0; c < nb; c++) {
                row[c] = block[4 * ((c + s) % nb) + r];
            }
            for (int c = 0; c < nb; c++) {
                block[4 * c + r] = row[c];
            }
        }
    }

    private static void mixColumn(byte[] block, int off, boolean inverse) {
        int a0 = block[off] & 0xff, a1 = block[off + 1] & 0xff, a2 = block[off + 2] & 0xff, a3 = block[off + 3] & 0xff;
        if (inverse) {
            // {0e,0b,0d,09} = {02,03,01,01} after adding 4*(a0^a2) to rows 0 and 2 and 4*(a1^a3) to rows 1 and 3
            int u = AesCipher.xtime(AesCipher.xtime(a0 ^ a2));
            int v = AesCipher.xtime(AesCipher.xtime(a1 ^ a3));
            a0 ^= u;
            a1 ^= v;
            a2 ^= u;
            a3 ^= v;
        }
        // With t the XOR of all four bytes and xtime as the doubling, a0 ^ t ^ xtime(a0 ^ a1)
        // expands to 2a0 ^ 3a1 ^ a2 ^ a3, which is row 0 of the {02,03,01,01} matrix.
        int t = a0 ^ a1 ^ a2 ^ a3;
        block[off] = (byte) (a0 ^ t ^ AesCipher.xtime(a0 ^ a1));
        block[off + 1] = (byte) (a1 ^ t ^ AesCipher.xtime(a1 ^ a2));
        block[off + 2] = (byte) (a2 ^ t ^ AesCipher.xtime(a2 ^ a3));
        block[off + 3] = (byte) (a3 ^ t ^ AesCipher.xtime(a3 ^ a0));
    }
}
