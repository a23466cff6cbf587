/*
 * Stream cipher built on the ChaCha quarter-round. initialize packs four constant words, a 32-byte
 * key, a block counter and a nonce into a 16-word state. generateKeystream then XORs data in place
 * with 64-byte keystream blocks made from that state, and increments word 12 after each block. The
 * generator is static so that KeystreamInput can drive it with this object's arrays, which means
 * the caller must advance position itself.
 */
package app.text;

public class KeystreamCipher2 {
    public static final int[] CONSTANTS = {0x61707865, 0x3320646e, 0x79622d32, 0x6b206574};
    public int[] state = new int[16];
    public int[] workState = new int[16];
    public byte[] keyStream = new byte[64];

    public int position = 0;

    public KeystreamCipher2() {
        reset();
    }

    public static int rotateLeft(int value, int bits) {
        // Java masks shift counts to five bits, so -bits acts as 32 - bits; rotateLeft(x, 12) is
        // (x << 12) | (x >>> 20).
        return (value << bits) | (value >>> -bits);
    }

    public static int readLittleEndianInt(byte[] data, int offset) {
        // The masks undo sign extension of Java bytes: bytes 01 02 03 04 give 0x04030201, and a
        // byte 0x80 adds 0x80, not 0xFFFFFF80.
        int b0 = data[offset] & 0xFF;
        int b1 = (data[offset + 1] << 8) & 0xFF00;
        int b2 = (data[offset + 2] << 16) & 0xFF0000;
        int b3 = (data[offset + 3] << 24) & 0xFF000000;
        return b0 | b1 | b2 | b3;
    }
    public static void generateKeystream(
            byte[] data,
  int[] state,
  int[] workState,
  byte[] keyStream,
  int position) throws CryptoException {
        for (int i = 0; i < data.length; i++) {
            int keyStreamPos = (i + position) % 64;
            // A call that starts mid-block reuses the bytes already in keyStream, while a byte at
            // offset 0 first builds a fresh block.
            if (keyStreamPos == 0) {
                int x0, x1, x2, x3, x4, x5, x6, x7, x8, x9, x10, x11, x12, x13, x14, x15;
                int remaining = 20;

                // The rounds run on a copy, so the original state stays available for the final
                // addition and the counter.
                System.arraycopy(state, 0, workState, 0, 16);

                x0 = workState[0];
                x1 = workState[1];
                x2 = workState[2];
                x3 = workState[3];
                x4 = workState[4];
                x5 = workState[5];
                x6 = workState[6];
                x7 = workState[7];
                x8 = workState[8];
                x9 = workState[9];
                x10 = workState[10];
                x11 = workState[11];
                x12 = workState[12];
                x13 = workState[13];
                x14 = workState[14];
                x15 = workState[15];

                // Each pass runs a column round followed by a diagonal round.
                while (remaining > 0) {
                    x0 += x4; x12 = rotateLeft(x12 ^ x0, 16);
                    x8 += x12; x4 = rotateLeft(x4 ^ x8, 12);
                    x0 += x4;  x12 = rotateLeft(x12 ^ x0, 8);
                    x8 += x12; x4 = rotateLeft(x4 ^ x8, 7);

                    x1 += x5; x13 = rotateLeft(x13 ^ x1, 16);
                    x9 += x13; x5 = rotateLeft(x5 ^ x9, 12);
                    x1 += x5;  x13 = rotateLeft(x13 ^ x1, 8);
                    x9 += x13; x5 = rotateLeft(x5 ^ x9, 7);

                    x2 += x6; x14 = rotateLeft(x14 ^ x2, 16);
                    x10 += x14; x6 = rotateLeft(x6 ^ x10, 12);
                    x2 += x6;  x14 = rotateLeft(x14 ^ x2, 8);
                    x10 += x14; x6 = rotateLeft(x6 ^ x10, 7);

                    x3 += x7; x15 = rotateLeft(x15 ^ x3, 16);
                    x11 += x15; x7 = rotateLeft(x7 ^ x11, 12);
                    x3 += x7;  x15 = rotateLeft(x15 ^ x3, 8);
                    x11 += x15; x7 = rotateLeft(x7 ^ x11, 7);

                    x0 += x5; x15 = rotateLeft(x15 ^ x0, 16);
                    x10 += x15; x5 = rotateLeft(x5 ^ x10, 12);
                    x0 += x5;  x15 = rotateLeft(x15 ^ x0, 8);
                    x10 += x15; x5 = rotateLeft(x5 ^ x10, 7);

                    x1 += x6; x12 = rotateLeft(x12 ^ x1, 16);
                    x11 += x12; x6 = rotateLeft(x6 ^ x11, 12);
                    x1 += x6;  x12 = rotateLeft(x12 ^ x1, 8);
                    x11 += x12; x6 = rotateLeft(x6 ^ x11, 7);

                    x2 += x7; x13 = rotateLeft(x13 ^ x2, 16);
                    x8 += x13; x7 = rotateLeft(x7 ^ x8, 12);
                    x2 += x7;  x13 = rotateLeft(x13 ^ x2, 8);
                    x8 += x13; x7 = rotateLeft(x7 ^ x8, 7);

                    x3 += x4; x14 = rotateLeft(x14 ^ x3, 16);
                    x9 += x14; x4 = rotateLeft(x4 ^ x9, 12);
                    x3 += x4;  x14 = rotateLeft(x14 ^ x3, 8);
                    x9 += x14; x4 = rotateLeft(x4 ^ x9, 7);

                    // Each pass does two rounds, so starting at 20 gives ten passes and twenty
                    // rounds.
                    remaining -= 2;
                }

                workState[0] = x0;
                workState[1] = x1;
                workState[2] = x2;
                workState[3] = x3;
                workState[4] = x4;
                workState[5] = x5;
                workState[6] = x6;
                workState[7] = x7;
                workState[8] = x8;
                workState[9] = x9;
                workState[10] = x10;
                workState[11] = x11;
                workState[12] = x12;
                workState[13] = x13;
                workState[14] = x14;
                workState[15] = x15;

                for (int j = 0; j < 16; j++) {
                    // The input words are added back after the rounds. Word j is stored
                    // little-endian at bytes 4j to 4j+3, so word 3 fills bytes 12 to 15.
                    int value = workState[j] + state[j];
                    keyStream[j * 4 + 0] = (byte) value;
                    keyStream[j * 4 + 1] = (byte) (value >>> 8);
                    keyStream[j * 4 + 2] = (byte) (value >>> 16);
                    keyStream[j * 4 + 3] = (byte) (value >>> 24);
                }

                // Block counter wrapped around
                state[12]++;
                // The exception fires after the block made with word 12 at 0xFFFFFFFF, once the
                // increment wraps it to 0.
                if (state[12] == 0) {
                    throw new CryptoException(ChallengeHelper.xorDecode("" , 0 , 28 , 51));
                }
            }
            // Because the XOR happens in place, the same call both encrypts and decrypts.
            data[i] ^= keyStream[keyStreamPos];
        }
    }


    public void reset() {
        // Zeroing everything leaves position at 0, so the next byte processed triggers a new
        // block.
        for (int i = 0; i < 16; i++) {
            workState[i] = 0;
            state[i] = 0;
        }
        for (int i = 0; i < 64; i++) {
            keyStream[i] = 0;
        }
        position = 0;
    }

    public void processBytes(byte[] data) throws CryptoException {
        generateKeystream(data, state, workState, keyStream, position);
        // The static generator cannot update position, so it advances here modulo 64; at 60 with
        // 10 bytes it becomes 6.
        position = (position + data.length) % 64;
    }
    public void initialize(byte[] key, byte[] iv, long counter) {
        System.arraycopy(CONSTANTS, 0, state, 0, 4);

        // The key needs at least 32 bytes, which are read as eight little-endian words into words
        // 4 to 11.
        state[4] = readLittleEndianInt(key, 0);
        state[5] = readLittleEndianInt(key, 4);
        state[6] = readLittleEndianInt(key, 8);
        state[7] = readLittleEndianInt(key, 12);
        state[8] = readLittleEndianInt(key, 16);
        state[9] = readLittleEndianInt(key, 20);
        state[10] = readLittleEndianInt(key, 24);
        state[11] = readLittleEndianInt(key, 28);

        // A 12-byte IV keeps a 32-bit counter in word 12 and three nonce words. An 8-byte IV
        // splits the 64-bit counter over words 12 and 13 and keeps two nonce words. Any other
        // length leaves words 12 to 15 as they were.
        if (iv.length == 12) {
            state[12] = (int) counter;
            state[13] = readLittleEndianInt(iv, 0);
            state[14] = readLittleEndianInt(iv, 4);
            state[15] = readLittleEndianInt(iv, 8);
        } else if (iv.length == 8) {
            state[12] = (int) counter;
            state[13] = (int) (counter >>> 32);
            state[14] = readLittleEndianInt(iv, 0);
            state[15] = readLittleEndianInt(iv, 4);
        }
        // Resetting position makes the first processed byte build a block from the new state
        // instead of reusing old keystream.
        position = 0;
    }
}
