/*
 * Implements a Salsa20-style stream cipher. initialize lays out constants, key, nonce and a 64-bit
 * block counter in a 16-word state. process XORs bytes in place with 64-byte keystream blocks made
 * by salsaCore. position keeps the offset within the current block across process calls, and the
 * counter in state words 8 and 9 advances once per block. With salsaSubEngine 1, a 24-byte nonce
 * first derives a new key from the 32-byte key and the first 16 nonce bytes.
 */
package app.text;

public class Salsa20Engine {
    /**
     * These words go on the state diagonal at 0, 5, 10 and 15; SIGMA_16 is used for 16-byte keys
     * and SIGMA_32 for 32-byte keys.
     */
    public static final int[] SIGMA_16 = {1634760805, 824206446, 2036477238, 1797285236};
    public static final int[] SIGMA_32 = {1634760805, 857760878, 2036477234, 1797285236};
    public byte[] keyStream = new byte[64];
    public int[] state = new int[16];
    public int[] workState = new int[16];
    public int position = 0;
    public int rounds = 20;

    /**
     * Java masks shift counts to five bits, so v >>> (-n) acts as v >>> (32 - n) for n from 1 to
     * 31; for n = 7 it shifts right by 25.
     */
    public static int rotateLeft(int v, int n) {
        return (v << n) | (v >>> (-n));
    }

    /**
     * Reads four bytes little-endian. The masks stop sign extension, so bytes 0x01, 0x00, 0x00,
     * 0x80 give 0x80000001.
     */
    public static int readLeInt(byte[] in, int off) {
        return (in[off] & 255) | ((in[off + 1] << 8) & 65280) | ((in[off + 2] << 16) & 16711680) | ((in[off + 3] << 24) & -16777216);
    }

    // Runs r Salsa20 rounds (two per pass) on a copy of the state and writes the 64-byte block
    public static void salsaCore(int r, int[] in, int[] x, byte[] out) {
        System.arraycopy(in, 0, x, 0, 16);
        while (true) {
            // r is reused as a scratch word inside the loop, so the remaining count is kept in
            // nextRounds and put back at the end of each pass. An odd r still runs whole passes: r
            // = 3 runs two passes, which is four rounds.
            int i = r;
            int nextRounds = i - 2;
            if (i <= 0) {
                break;
            }
            // These four groups work down the columns, each starting from its diagonal word.
            r = x[4] ^= rotateLeft(x[0] + x[12], 7);
            x[8] = x[8] ^ rotateLeft(r + x[0], 9);
            x[12] = x[12] ^ rotateLeft(x[8] + r, 13);
            x[0] = x[0] ^ rotateLeft(x[12] + x[8], 18);
            i = x[9] ^= rotateLeft(x[5] + x[1], 7);
            x[13] = x[13] ^ rotateLeft(i + x[5], 9);
            x[1] = x[1] ^ rotateLeft(x[13] + i, 13);
            x[5] = x[5] ^ rotateLeft(x[1] + x[13], 18);
            i = x[14] ^= rotateLeft(x[10] + x[6], 7);
            x[2] = x[2] ^ rotateLeft(i + x[10], 9);
            x[6] = x[6] ^ rotateLeft(x[2] + i, 13);
            x[10] = x[10] ^ rotateLeft(x[6] + x[2], 18);
            i = x[3] ^= rotateLeft(x[15] + x[11], 7);
            x[7] = x[7] ^ rotateLeft(i + x[15], 9);
            x[11] = x[11] ^ rotateLeft(x[7] + i, 13);
            x[15] = x[15] ^ rotateLeft(x[11] + x[7], 18);
            // These four groups work along the rows, using the column results.
            r = x[1] ^= rotateLeft(x[0] + x[3], 7);
            x[2] = x[2] ^ rotateLeft(r + x[0], 9);
            x[3] = x[3] ^ rotateLeft(x[2] + r, 13);
            x[0] = x[0] ^ rotateLeft(x[3] + x[2], 18);
            i = x[6] ^= rotateLeft(x[5] + x[4], 7);
            x[7] = x[7] ^ rotateLeft(i + x[5], 9);
            x[4] = x[4] ^ rotateLeft(x[7] + i, 13);
            x[5] = x[5] ^ rotateLeft(x[4] + x[7], 18);
            i = x[11] ^= rotateLeft(x[10] + x[9], 7);
            x[8] = x[8] ^ rotateLeft(i + x[10], 9);
            x[9] = x[9] ^ rotateLeft(x[8] + i, 13);
            x[10] = x[10] ^ rotateLeft(x[9] + x[8], 18);
            i = x[12] ^= rotateLeft(x[15] + x[14], 7);
            x[13] = x[13] ^ rotateLeft(i + x[15], 9);
            x[14] = x[14] ^ rotateLeft(x[13] + i, 13);
            x[15] = x[15] ^ rotateLeft(x[14] + x[13], 18);
            r = nextRounds;
        }
        // Each word gets its input word added back before being stored little-endian into out. x
        // keeps these sums, and initialize relies on that.
        for (int word = 0; word < 16; word++) {
            int i = x[word] + in[word];
            x[word] = i;
            int off = word * 4;
            out[off + 0] = (byte) i;
            out[off + 1] = (byte) (i >>> 8);
            out[off + 2] = (byte) (i >>> 16);
            out[off + 3] = (byte) (i >>> 24);
        }
    }

    /**
     * Checks lengths in a fixed order. Without the extended flag the key must be 16 or 32 bytes
     * and the IV 8; with it the key must be 32 and the IV 24. Any salsaSubEngine other than 1
     * means the plain layout.
     */
    public void initialize(byte[] key, byte[] iv, long skip, int rounds, int salsaSubEngine) {
        boolean extendedNonce;
        int[] sigma;
        if (salsaSubEngine == 1) {
            extendedNonce = true;
        } else {
            extendedNonce = false;
        }
        if (!extendedNonce && !(key.length == 32 || key.length == 16)) {
            throw new CodecException(LiteralTable.formatTriple11(0, 37, 116));
        } else if (extendedNonce && !(key.length == 32)) {
            throw new CodecException(LiteralTable.formatTriple11(37, 31, 67));
        } else if (!extendedNonce && !(iv.length == 8)) {
            throw new CodecException(LiteralTable.formatTriple11(68, 34, 123));
        } else if (!extendedNonce || iv.length == 24) {
            // A 16-byte key fills both key halves with the same four words.
            boolean keyIs128 = key.length == 16;
            if (keyIs128) {
                sigma = SIGMA_16;
            } else {
                sigma = SIGMA_32;
            }
            for (int i = 0; i < 4; i++) {
                this.state[i * 5] = sigma[i];
            }
            this.state[1] = readLeInt(key, 0);
            this.state[2] = readLeInt(key, 4);
            this.state[3] = readLeInt(key, 8);
            this.state[4] = readLeInt(key, 12);
            this.state[11] = readLeInt(key, keyIs128 ? 0 : 16);
            this.state[12] = readLeInt(key, keyIs128 ? 4 : 20);
            this.state[13] = readLeInt(key, keyIs128 ? 8 : 24);
            this.state[14] = readLeInt(key, keyIs128 ? 12 : 28);
            this.state[6] = readLeInt(iv, 0);
            this.state[7] = readLeInt(iv, 4);
            // skip counts 64-byte blocks, because the counter rises by one per block; skip = 3
            // starts the keystream at byte 192.
            this.state[8] = (int) skip;
            this.state[9] = (int) (skip >>> 32);
            if (extendedNonce) {
                // Derive a subkey from the first 16 nonce bytes, then use the last 8 as nonce
                this.state[8] = readLeInt(iv, 8);
                this.state[9] = readLeInt(iv, 12);
                // salsaCore adds the input state back into its result, so subtracting state here
                // recovers the permuted words. The words at the diagonal 0, 5, 10, 15 and at 6 to
                // 9 become the new key. Derivation always uses 20 rounds, whatever rounds was
                // passed.
                int[] derived = new int[this.state.length];
                salsaCore(20, this.state, derived, new byte[64]);
                this.state[1] = derived[0] - this.state[0];
                this.state[2] = derived[5] - this.state[5];
                this.state[3] = derived[10] - this.state[10];
                this.state[4] = derived[15] - this.state[15];
                this.state[11] = derived[6] - this.state[6];
                this.state[12] = derived[7] - this.state[7];
                this.state[13] = derived[8] - this.state[8];
                this.state[14] = derived[9] - this.state[9];
                this.state[6] = readLeInt(iv, 16);
                this.state[7] = readLeInt(iv, 20);
                this.state[8] = (int) skip;
                this.state[9] = (int) (skip >>> 32);
            }
            this.rounds = rounds;
            // Position 0 makes the next process call generate a fresh block before its first byte.
            this.position = 0;
        } else {
            throw new CodecException(LiteralTable.formatTriple11(102, 36, 37));
        }
    }

    public void process(byte[] input) {
        int[] in = this.state;
        int[] x = this.workState;
        byte[] out = this.keyStream;
        int i = this.position;
        int r = this.rounds;
        for (int n = 0; n < input.length; n++) {
            int j = (n + i) % 64;
            // A new block is made whenever the offset wraps to zero. The counter then rises,
            // carrying into word 9 when word 8 overflows to 0.
            if (j == 0) {
                salsaCore(r, in, x, out);
                int counter = in[8] + 1;
                in[8] = counter;
                if (counter == 0) {
                    in[9] = in[9] + 1;
                }
            }
            // The input array itself is overwritten, so encryption and decryption are the same
            // call.
            input[n] = (byte) (out[j] ^ input[n]);
        }
        // Here & 63 equals mod 64. From position 60, ten bytes use offsets 60 to 63 of the old
        // block and 0 to 5 of a new one, leaving position 6.
        this.position = (this.position + input.length) & 63;
    }
}
