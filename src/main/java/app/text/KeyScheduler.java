/*
 * Exposes CAST5Engine's key schedule and round functions as static calls. expandKey copies the
 * subkeys into caller-owned arrays and returns the round count, and computeKeyBlock encrypts one
 * block with those arrays. The caller therefore holds the key state between calls.
 */
package app.text;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST-128 (RFC 2144) for CipherFilter: the key schedule gives 16 masking and 16 rotation subkeys
 * and 12 rounds for keys up to 80 bits, 16 above. The S-boxes, round functions and schedule are
 * Bouncy Castle's CAST5Engine, reached from here as its subclass.
 */
public class KeyScheduler extends CAST5Engine {
    /** The round functions use no key state, so one instance serves every block. */
    private static final KeyScheduler ROUNDS = new KeyScheduler();

    public static int expandKey(byte[] key, int[] masking, byte[] rotation) {
        KeyScheduler schedule = new KeyScheduler();
        schedule.setKey(key);
        for (int i = 0; i < 16; i++) {
            // The engine's subkey arrays are read from index 1, hence the i + 1.
            masking[i] = schedule._Km[i + 1];
            rotation[i] = (byte) schedule._Kr[i + 1];
        }
        // Keys of 10 bytes (80 bits) or fewer get the reduced round count.
        return key.length <= 10 ? RED_ROUNDS : MAX_ROUNDS;
    }

    /** Enciphers the first 8 bytes of block in place. */
    public static void computeKeyBlock(byte[] block, int[] masking, byte[] rotation, int rounds) {
        int left = ROUNDS.BytesTo32bits(block, 0);
        int right = ROUNDS.BytesTo32bits(block, 4);
        // In each Feistel round the halves swap, and the final halves are written back in swapped
        // order.
        for (int i = 0; i < rounds; i++) {
            int next = left ^ round(i, right, masking, rotation);
            left = right;
            right = next;
        }
        ROUNDS.Bits32ToBytes(right, block, 0);
        ROUNDS.Bits32ToBytes(left, block, 4);
    }

    private static int round(int i, int data, int[] masking, byte[] rotation) {
        int km = masking[i];
        int kr = rotation[i] & 0x1f;
        // The round function cycles through F1, F2 and F3 by round index.
        switch (i % 3) {
            case 0:
                return ROUNDS.F1(data, km, kr);
            case 1:
                return ROUNDS.F2(data, km, kr);
            default:
                return ROUNDS.F3(data, km, kr);
        }
    }
}
