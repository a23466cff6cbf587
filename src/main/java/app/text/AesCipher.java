/*
 * Implements AES block encryption and decryption on 16-byte blocks using 32-bit lookup tables that
 * the static initializer computes once from GF(2^8) arithmetic. Call expandKey first. It turns a
 * 16, 24 or 32 byte key into forward round keys for encryptBlock and reversed,
 * InvMixColumns-transformed round keys for decryptBlock. It returns the round count that both
 * block methods need. All tables are public static arrays shared by every caller. The block
 * methods only read the tables and overwrite the caller's block in place.
 */
package app.text;

import nts.*;

/**
 * Table-driven AES block cipher.
 */
public class AesCipher extends Aes256Spec {
    /**
     * Substitution box: SBOX[i] is the affine transform of the multiplicative inverse of i, and
     * INV_SBOX undoes it, so INV_SBOX[SBOX[i]] == i for all 256 values.
     */
    public static int[] SBOX = new int[256];
    public static int[] INV_SBOX = new int[256];
    /**
     * Encryption round tables: each entry packs SubBytes plus one MixColumns column as the bytes
     * 2s, s, s, 3s, from most to least significant. TE1..TE3 are successive one-byte right
     * rotations, so each output word of a round costs four lookups and XORs.
     */
    public static int[] TE0 = new int[256];
    public static int[] TE1 = new int[256];
    public static int[] TE2 = new int[256];
    public static int[] TE3 = new int[256];
    /**
     * Decryption round tables: the bytes 14, 9, 13 and 11 times INV_SBOX[i], rotated into TD1..TD3
     * the same way.
     */
    public static int[] TD0 = new int[256];
    public static int[] TD1 = new int[256];
    public static int[] TD2 = new int[256];
    public static int[] TD3 = new int[256];
    /**
     * TD entries indexed through SBOX, which cancels the inverse S-box inside TD and leaves
     * InvMixColumns of a single byte; used only to convert round keys for decryption.
     */
    public static int[] TD_LAST0 = new int[256];
    public static int[] TD_LAST1 = new int[256];
    public static int[] TD_LAST2 = new int[256];
    public static int[] TD_LAST3 = new int[256];
    /**
     * Round constants 1, 2, 4, ..., 0x80, 0x1B, 0x36, held in the top byte; 128-bit keys use all
     * ten, 192-bit keys eight and 256-bit keys seven.
     */
    public static int[] RCON = new int[10];

    // Builds the S-boxes and round tables from GF(2^8) exp/log tables (generator 3).
    static {
        int[] exp = new int[256];
        int[] log = new int[256];
        int x = 1;
        for (int i = 0; i < 256; i++) {
            exp[i] = x;
            log[x] = i;
            // Multiplies x by the generator 3 (x ^ 2x), so exp[1] = 3 and exp[2] = 5. After 255
            // steps x returns to 1, so the final pass sets exp[255] = 1 and overwrites log[1] with
            // 255, which the modulo in gfMultiply and 255 - log[i] both tolerate; log[0] is never
            // read.
            x ^= xtime(x);
        }

        int r = 1;
        for (int i = 0; i < 10; i++) {
            // Placed in the high byte because it is XORed into the part of the word that holds the
            // first key byte.
            RCON[i] = r << 24;
            r = xtime(r);
        }

        // Zero has no multiplicative inverse, so its entry is the affine constant alone.
        SBOX[0] = 0x63;
        INV_SBOX[SBOX[0]] = 0;
        for (int i = 1; i < 256; i++) {
            // Inverse of i as exp of the negated log; for i = 1, log[1] is 255, so inv = exp[0] =
            // 1.
            int inv = exp[255 - log[i]];
            // Affine step: XOR of inv with its four left rotations within a byte, plus 0x63; for i
            // = 1 this gives 1^2^4^8^16 = 0x1F, then 0x1F ^ 0x63 = 0x7C.
            int s = inv
                    ^ ((inv << 1 | inv >>> 7) & 0xFF)
                    ^ ((inv << 2 | inv >>> 6) & 0xFF)
                    ^ ((inv << 3 | inv >>> 5) & 0xFF)
                    ^ ((inv << 4 | inv >>> 4) & 0xFF)
                    ^ 0x63;
            SBOX[i] = s;
            INV_SBOX[s] = i;
        }

        for (int i = 0; i < 256; i++) {
            int s = SBOX[i];
            int s2 = xtime(s);
            int s3 = s2 ^ s;
            TE0[i] = s3 ^ (s << 16) ^ (s << 8) ^ (s2 << 24);
            TE1[i] = rotateRight8(TE0[i]);
            TE2[i] = rotateRight8(TE1[i]);
            TE3[i] = rotateRight8(TE2[i]);

            int inv = INV_SBOX[i];
            // Coefficients of the first InvMixColumns column, applied to the inverse S-box output.
            TD0[i] = (gfMultiply(0x0E, inv, exp, log) << 24)
                    ^ (gfMultiply(0x09, inv, exp, log) << 16)
                    ^ (gfMultiply(0x0D, inv, exp, log) << 8)
                    ^ gfMultiply(0x0B, inv, exp, log);
            TD1[i] = rotateRight8(TD0[i]);
            TD2[i] = rotateRight8(TD1[i]);
            TD3[i] = rotateRight8(TD2[i]);
        }

        for (int i = 0; i < 256; i++) {
            // SBOX[i] can be any index, so TD must already be filled for all 256 entries; that is
            // why this is a separate loop.
            TD_LAST0[i] = TD0[SBOX[i]];
            TD_LAST1[i] = TD1[SBOX[i]];
            TD_LAST2[i] = TD2[SBOX[i]];
            TD_LAST3[i] = TD3[SBOX[i]];
        }
    }

    /**
     * Rotates a word right by one byte, e.g. 0x11223344 becomes 0x44112233, which moves each
     * packed byte to the next row position.
     */
    public static int rotateRight8(int x) {
        return (x >>> 8) | (x << 24);
    }

    /**
     * Multiplies a byte by 2 in GF(2^8) modulo x^8+x^4+x^3+x+1: shift left, drop bit 8, and fold
     * it back in as 0x1B; e.g. 0x57 gives 0xAE and 0x80 gives 0x1B.
     */
    public static int xtime(int x) {
        int result = (x << 1) & 0xFF;
        if ((x & 0x80) != 0) {
            result ^= 0x1B;
        }
        return result;
    }

    /**
     * Multiplies via logarithms as exp[(log a + log b) mod 255], handling zero first because it
     * has no log; e.g. a = b = 3 gives log[3] = 1, so the result is exp[2] = 5. Both arguments
     * must be below 256.
     */
    public static int gfMultiply(int a, int b, int[] exp, int[] log) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return exp[(log[a] + log[b]) % 255];
    }

    /**
     * Expands the key into encryption round keys and the matching round keys for
     * decryption; returns the number of rounds.
     */
    public static int expandKey(byte[] key, int keyOffset, int keyLength, int[] encKeys, int[] decKeys) {
        // Any length other than 24 or 32 bytes gets 10 rounds; the word expansion below runs only
        // for 16, 24 or 32 byte keys.
        int bits = keyLength * 8;
        int rounds;
        if (bits == 192) {
            rounds = 12;
        } else if (bits == 256) {
            rounds = 14;
        } else {
            rounds = 10;
        }

        // Copies the raw key into the first 4, 6 or 8 words big-endian; the masks strip the sign
        // extension of Java's signed bytes.
        for (int i = 0; i < bits >>> 5; i++) {
            int p = i * 4 + keyOffset;
            encKeys[i] = (key[p] << 24 & 0xFF000000)
                    | (key[p + 1] << 16 & 0xFF0000)
                    | (key[p + 2] << 8 & 0xFF00)
                    | (key[p + 3] & 0xFF);
        }

        // first word of the last round key
        int last = 0;
        if (bits == 128) {
            // Each pass produces one 4-word round key; after 10 passes last is 40, so encKeys must
            // hold at least 44 words.
            for (int i = 0; i < 10; i++, last += 4) {
                // The previous word t becomes SubWord(RotWord(t)) XOR RCON: reading starts at the
                // second byte, so the top byte lands at the bottom.
                int t = encKeys[last + 3];
                encKeys[last + 4] = encKeys[last] ^ RCON[i]
                        ^ SBOX[t >>> 16 & 0xFF] << 24
                        ^ SBOX[t >>> 8 & 0xFF] << 16
                        ^ SBOX[t & 0xFF] << 8
                        ^ SBOX[t >>> 24 & 0xFF];
                encKeys[last + 5] = encKeys[last + 4] ^ encKeys[last + 1];
                encKeys[last + 6] = encKeys[last + 5] ^ encKeys[last + 2];
                encKeys[last + 7] = encKeys[last + 6] ^ encKeys[last + 3];
            }
        } else if (bits == 192) {
            // Each pass produces six words, so 8 passes write words up to 53 although 52 are used;
            // encKeys must hold at least 54, and last ends at 48, the start of the 13th round key.
            for (int i = 0; i < 8; i++, last += 6) {
                int t = encKeys[last + 5];
                encKeys[last + 6] = encKeys[last] ^ RCON[i]
                        ^ SBOX[t >>> 16 & 0xFF] << 24
                        ^ SBOX[t >>> 8 & 0xFF] << 16
                        ^ SBOX[t & 0xFF] << 8
                        ^ SBOX[t >>> 24 & 0xFF];
                encKeys[last + 7] = encKeys[last + 6] ^ encKeys[last + 1];
                encKeys[last + 8] = encKeys[last + 7] ^ encKeys[last + 2];
                encKeys[last + 9] = encKeys[last + 8] ^ encKeys[last + 3];
                encKeys[last + 10] = encKeys[last + 9] ^ encKeys[last + 4];
                encKeys[last + 11] = encKeys[last + 10] ^ encKeys[last + 5];
            }
        } else if (bits == 256) {
            // Seven passes of eight words write up to word 63, so encKeys needs 64 words although
            // 60 are used; last ends at 56.
            for (int i = 0; i < 7; i++, last += 8) {
                int t = encKeys[last + 7];
                encKeys[last + 8] = encKeys[last] ^ RCON[i]
                        ^ SBOX[t >>> 16 & 0xFF] << 24
                        ^ SBOX[t >>> 8 & 0xFF] << 16
                        ^ SBOX[t & 0xFF] << 8
                        ^ SBOX[t >>> 24 & 0xFF];
                encKeys[last + 9] = encKeys[last + 8] ^ encKeys[last + 1];
                encKeys[last + 10] = encKeys[last + 9] ^ encKeys[last + 2];
                encKeys[last + 11] = encKeys[last + 10] ^ encKeys[last + 3];
                // The middle word of each 8-word block of a 256-bit key uses SubWord without
                // rotation or a round constant.
                int u = encKeys[last + 11];
                encKeys[last + 12] = encKeys[last + 4]
                        ^ SBOX[u >>> 24 & 0xFF] << 24
                        ^ SBOX[u >>> 16 & 0xFF] << 16
                        ^ SBOX[u >>> 8 & 0xFF] << 8
                        ^ SBOX[u & 0xFF];
                encKeys[last + 13] = encKeys[last + 12] ^ encKeys[last + 5];
                encKeys[last + 14] = encKeys[last + 13] ^ encKeys[last + 6];
                encKeys[last + 15] = encKeys[last + 14] ^ encKeys[last + 7];
            }
        }

        // decryption keys: round keys in reverse order, inner ones run through InvMixColumns
        decKeys[0] = encKeys[last];
        decKeys[1] = encKeys[last + 1];
        decKeys[2] = encKeys[last + 2];
        decKeys[3] = encKeys[last + 3];
        int d = 4;
        // Inner round keys, walking backward from last - 4 down to 4, with each word passed
        // through InvMixColumns via TD_LAST. This lets decryptBlock add the key after its table
        // lookups.
        for (int r = 1; r < rounds; r++) {
            int src = last - r * 4;
            for (int c = 0; c < 4; c++) {
                int w = encKeys[src + c];
                decKeys[d++] = TD_LAST0[w >>> 24 & 0xFF]
                        ^ TD_LAST1[w >>> 16 & 0xFF]
                        ^ TD_LAST2[w >>> 8 & 0xFF]
                        ^ TD_LAST3[w & 0xFF];
            }
        }
        // first is 0 for every supported size (40 - 10*4, 48 - 12*4, 56 - 14*4), so the initial
        // round key goes at the end unmodified; decKeys therefore needs 4*(rounds+1) words.
        int first = last - rounds * 4;
        decKeys[d] = encKeys[first];
        decKeys[d + 1] = encKeys[first + 1];
        decKeys[d + 2] = encKeys[first + 2];
        decKeys[d + 3] = encKeys[first + 3];
        return rounds;
    }

    /**
     * Encrypts bytes 0..15 of block in place; roundKeys must be encKeys from expandKey and rounds
     * its return value, and 4*(rounds+1) key words are consumed.
     */
    public static void encryptBlock(byte[] block, int[] roundKeys, int rounds) {
        // Loads each 4-byte column big-endian and applies the initial AddRoundKey.
        int s0 = (((block[0] << 24) & 0xFF000000) | ((block[1] << 16) & 0xFF0000) | ((block[2] << 8) & 0xFF00) | (block[3] & 0xFF)) ^ roundKeys[0];
        int s1 = (((block[4] << 24) & 0xFF000000) | ((block[5] << 16) & 0xFF0000) | ((block[6] << 8) & 0xFF00) | (block[7] & 0xFF)) ^ roundKeys[1];
        int s2 = (((block[8] << 24) & 0xFF000000) | ((block[9] << 16) & 0xFF0000) | ((block[10] << 8) & 0xFF00) | (block[11] & 0xFF)) ^ roundKeys[2];
        int s3 = (((block[12] << 24) & 0xFF000000) | ((block[13] << 16) & 0xFF0000) | ((block[14] << 8) & 0xFF00) | (block[15] & 0xFF)) ^ roundKeys[3];

        int k = 4;
        int t0;
        int t1;
        int t2;
        int t3;
        // Runs rounds - 1 full rounds. Each output word takes its row bytes from four different
        // columns, shifted left by row (ShiftRows), so t0 draws from s0, s1, s2 and s3 in turn.
        for (int r = 1; r < rounds; r++) {
            t0 = TE0[(s0 >>> 24) & 0xFF] ^ TE1[(s1 >>> 16) & 0xFF] ^ TE2[(s2 >>> 8) & 0xFF] ^ TE3[s3 & 0xFF] ^ roundKeys[k++];
            t1 = TE0[(s1 >>> 24) & 0xFF] ^ TE1[(s2 >>> 16) & 0xFF] ^ TE2[(s3 >>> 8) & 0xFF] ^ TE3[s0 & 0xFF] ^ roundKeys[k++];
            t2 = TE0[(s2 >>> 24) & 0xFF] ^ TE1[(s3 >>> 16) & 0xFF] ^ TE2[(s0 >>> 8) & 0xFF] ^ TE3[s1 & 0xFF] ^ roundKeys[k++];
            t3 = TE0[(s3 >>> 24) & 0xFF] ^ TE1[(s0 >>> 16) & 0xFF] ^ TE2[(s1 >>> 8) & 0xFF] ^ TE3[s2 & 0xFF] ^ roundKeys[k++];
            s0 = t0;
            s1 = t1;
            s2 = t2;
            s3 = t3;
        }

        // The final round omits MixColumns, so plain SBOX bytes are reassembled instead of using
        // TE lookups.
        t0 = (SBOX[(s0 >>> 24) & 0xFF] << 24)
                ^ (SBOX[(s1 >>> 16) & 0xFF] << 16)
                ^ (SBOX[(s2 >>> 8) & 0xFF] << 8)
                ^ SBOX[s3 & 0xFF]
                ^ roundKeys[k++];
        t1 = (SBOX[(s1 >>> 24) & 0xFF] << 24)
                ^ (SBOX[(s2 >>> 16) & 0xFF] << 16)
                ^ (SBOX[(s3 >>> 8) & 0xFF] << 8)
                ^ SBOX[s0 & 0xFF]
                ^ roundKeys[k++];
        t2 = (SBOX[(s2 >>> 24) & 0xFF] << 24)
                ^ (SBOX[(s3 >>> 16) & 0xFF] << 16)
                ^ (SBOX[(s0 >>> 8) & 0xFF] << 8)
                ^ SBOX[s1 & 0xFF]
                ^ roundKeys[k++];
        // k has reached 4*rounds + 3 here, the last key word, so it is not incremented.
        t3 = (SBOX[(s3 >>> 24) & 0xFF] << 24)
                ^ (SBOX[(s0 >>> 16) & 0xFF] << 16)
                ^ (SBOX[(s1 >>> 8) & 0xFF] << 8)
                ^ SBOX[s2 & 0xFF]
                ^ roundKeys[k];

        s0 = t0;
        s1 = t1;
        s2 = t2;
        s3 = t3;

        // Writes the state back big-endian over the input bytes.
        int pos = 0;
        pos = pos + 1;
        block[pos - 1] = (byte) (s0 >>> 24);
        pos = pos + 1;
        block[pos - 1] = (byte) (s0 >>> 16);
        pos = pos + 1;
        block[pos - 1] = (byte) (s0 >>> 8);
        pos = pos + 1;
        block[pos - 1] = (byte) s0;
        pos = pos + 1;
        block[pos - 1] = (byte) (s1 >>> 24);
        pos = pos + 1;
        block[pos - 1] = (byte) (s1 >>> 16);
        pos = pos + 1;
        block[pos - 1] = (byte) (s1 >>> 8);
        pos = pos + 1;
        block[pos - 1] = (byte) s1;
        pos = pos + 1;
        block[pos - 1] = (byte) (s2 >>> 24);
        pos = pos + 1;
        block[pos - 1] = (byte) (s2 >>> 16);
        pos = pos + 1;
        block[pos - 1] = (byte) (s2 >>> 8);
        pos = pos + 1;
        block[pos - 1] = (byte) s2;
        pos = pos + 1;
        block[pos - 1] = (byte) (s3 >>> 24);
        pos = pos + 1;
        block[pos - 1] = (byte) (s3 >>> 16);
        pos = pos + 1;
        block[pos - 1] = (byte) (s3 >>> 8);
        pos = pos + 1;
        block[pos - 1] = (byte) s3;
    }

    /**
     * Inverse of encryptBlock on bytes 0..15, in place; expects decKeys from expandKey and the
     * same round count.
     */
    public static void decryptBlock(byte[] block, int[] invRoundKeys, int rounds) {
        int s0 = (((block[0] << 24) & 0xFF000000) | ((block[1] << 16) & 0xFF0000) | ((block[2] << 8) & 0xFF00) | (block[3] & 0xFF)) ^ invRoundKeys[0];
        int s1 = (((block[4] << 24) & 0xFF000000) | ((block[5] << 16) & 0xFF0000) | ((block[6] << 8) & 0xFF00) | (block[7] & 0xFF)) ^ invRoundKeys[1];
        int s2 = (((block[8] << 24) & 0xFF000000) | ((block[9] << 16) & 0xFF0000) | ((block[10] << 8) & 0xFF00) | (block[11] & 0xFF)) ^ invRoundKeys[2];
        int s3 = (((block[12] << 24) & 0xFF000000) | ((block[13] << 16) & 0xFF0000) | ((block[14] << 8) & 0xFF00) | (block[15] & 0xFF)) ^ invRoundKeys[3];

        int k = 4;
        int t0;
        int t1;
        int t2;
        int t3;
        for (int r = 1; r < rounds; r++) {
            // Columns are drawn in the order s0, s3, s2, s1 because InvShiftRows moves rows right;
            // the round keys were pre-transformed, so key addition can follow the lookups.
            t0 = TD0[(s0 >>> 24) & 0xFF] ^ TD1[(s3 >>> 16) & 0xFF] ^ TD2[(s2 >>> 8) & 0xFF] ^ TD3[s1 & 0xFF] ^ invRoundKeys[k++];
            t1 = TD0[(s1 >>> 24) & 0xFF] ^ TD1[(s0 >>> 16) & 0xFF] ^ TD2[(s3 >>> 8) & 0xFF] ^ TD3[s2 & 0xFF] ^ invRoundKeys[k++];
            t2 = TD0[(s2 >>> 24) & 0xFF] ^ TD1[(s1 >>> 16) & 0xFF] ^ TD2[(s0 >>> 8) & 0xFF] ^ TD3[s3 & 0xFF] ^ invRoundKeys[k++];
            t3 = TD0[(s3 >>> 24) & 0xFF] ^ TD1[(s2 >>> 16) & 0xFF] ^ TD2[(s1 >>> 8) & 0xFF] ^ TD3[s0 & 0xFF] ^ invRoundKeys[k++];
            s0 = t0;
            s1 = t1;
            s2 = t2;
            s3 = t3;
        }

        // The last round uses INV_SBOX only; its key is the unmodified initial round key stored at
        // the end of decKeys.
        t0 = (INV_SBOX[(s0 >>> 24) & 0xFF] << 24)
                ^ (INV_SBOX[(s3 >>> 16) & 0xFF] << 16)
                ^ (INV_SBOX[(s2 >>> 8) & 0xFF] << 8)
                ^ INV_SBOX[s1 & 0xFF]
                ^ invRoundKeys[k++];
        t1 = (INV_SBOX[(s1 >>> 24) & 0xFF] << 24)
                ^ (INV_SBOX[(s0 >>> 16) & 0xFF] << 16)
                ^ (INV_SBOX[(s3 >>> 8) & 0xFF] << 8)
                ^ INV_SBOX[s2 & 0xFF]
                ^ invRoundKeys[k++];
        t2 = (INV_SBOX[(s2 >>> 24) & 0xFF] << 24)
                ^ (INV_SBOX[(s1 >>> 16) & 0xFF] << 16)
                ^ (INV_SBOX[(s0 >>> 8) & 0xFF] << 8)
                ^ INV_SBOX[s3 & 0xFF]
                ^ invRoundKeys[k++];
        t3 = (INV_SBOX[(s3 >>> 24) & 0xFF] << 24)
                ^ (INV_SBOX[(s2 >>> 16) & 0xFF] << 16)
                ^ (INV_SBOX[(s1 >>> 8) & 0xFF] << 8)
                ^ INV_SBOX[s0 & 0xFF]
                ^ invRoundKeys[k];

        s0 = t0;
        s1 = t1;
        s2 = t2;
        s3 = t3;

        // Stores the result back big-endian over the input bytes.
        int pos = 0;
        pos = pos + 1;
        block[pos - 1] = (byte) (s0 >>> 24);
        pos = pos + 1;
        block[pos - 1] = (byte) (s0 >>> 16);
        pos = pos + 1;
        block[pos - 1] = (byte) (s0 >>> 8);
        pos = pos + 1;
        block[pos - 1] = (byte) s0;
        pos = pos + 1;
        block[pos - 1] = (byte) (s1 >>> 24);
        pos = pos + 1;
        block[pos - 1] = (byte) (s1 >>> 16);
        pos = pos + 1;
        block[pos - 1] = (byte) (s1 >>> 8);
        pos = pos + 1;
        block[pos - 1] = (byte) s1;
        pos = pos + 1;
        block[pos - 1] = (byte) (s2 >>> 24);
        pos = pos + 1;
        block[pos - 1] = (byte) (s2 >>> 16);
        pos = pos + 1;
        block[pos - 1] = (byte) (s2 >>> 8);
        pos = pos + 1;
        block[pos - 1] = (byte) s2;
        pos = pos + 1;
        block[pos - 1] = (byte) (s3 >>> 24);
        pos = pos + 1;
        block[pos - 1] = (byte) (s3 >>> 16);
        pos = pos + 1;
        block[pos - 1] = (byte) (s3 >>> 8);
        pos = pos + 1;
        block[pos - 1] = (byte) s3;
    }
}
