/*
 * Streams bytes into 128-byte blocks and compresses each block into the eight state words as soon
 * as it fills. digest pads the tail, writes the bit length, runs the last one or two blocks, takes
 * the first outputBits / 8 bytes of the state big-endian and then resets for the next message.
 * Subclasses set outputBits and any start words of their own, and copyTo takes a snapshot of a
 * running hash for clone.
 */
package app.text;

/**
 * The 64-bit SHA-2 core (FIPS 180-4): 128-byte blocks, eight 64-bit state words. reset loads the
 * SHA-512 initial words; the variants load their own after it and keep the first outputBits of
 * the result.
 */
public abstract class LongStateBase extends StreamWriter {
    public static final long[] ROUND_CONSTANTS = {
        0x428a2f98d728ae22L, 0x7137449123ef65cdL, 0xb5c0fbcfec4d3b2fL, 0xe9b5dba58189dbbcL, 0x3956c25bf348b538L,
        0x59f111f1b605d019L, 0x923f82a4af194f9bL, 0xab1c5ed5da6d8118L, 0xd807aa98a3030242L, 0x12835b0145706fbeL,
        0x243185be4ee4b28cL, 0x550c7dc3d5ffb4e2L, 0x72be5d74f27b896fL, 0x80deb1fe3b1696b1L, 0x9bdc06a725c71235L,
        0xc19bf174cf692694L, 0xe49b69c19ef14ad2L, 0xefbe4786384f25e3L, 0x0fc19dc68b8cd5b5L, 0x240ca1cc77ac9c65L,
        0x2de92c6f592b0275L, 0x4a7484aa6ea6e483L, 0x5cb0a9dcbd41fbd4L, 0x76f988da831153b5L, 0x983e5152ee66dfabL,
        0xa831c66d2db43210L, 0xb00327c898fb213fL, 0xbf597fc7beef0ee4L, 0xc6e00bf33da88fc2L, 0xd5a79147930aa725L,
        0x06ca6351e003826fL, 0x142929670a0e6e70L, 0x27b70a8546d22ffcL, 0x2e1b21385c26c926L, 0x4d2c6dfc5ac42aedL,
        0x53380d139d95b3dfL, 0x650a73548baf63deL, 0x766a0abb3c77b2a8L, 0x81c2c92e47edaee6L, 0x92722c851482353bL,
        0xa2bfe8a14cf10364L, 0xa81a664bbc423001L, 0xc24b8b70d0f89791L, 0xc76c51a30654be30L, 0xd192e819d6ef5218L,
        0xd69906245565a910L, 0xf40e35855771202aL, 0x106aa07032bbd1b8L, 0x19a4c116b8d2d0c8L, 0x1e376c085141ab53L,
        0x2748774cdf8eeb99L, 0x34b0bcb5e19b48a8L, 0x391c0cb3c5c95a63L, 0x4ed8aa4ae3418acbL, 0x5b9cca4f7763e373L,
        0x682e6ff3d6b2b8a3L, 0x748f82ee5defb2fcL, 0x78a5636f43172f60L, 0x84c87814a1f0ab72L, 0x8cc702081a6439ecL,
        0x90befffa23631e28L, 0xa4506cebde82bde9L, 0xbef9a3f7b2c67915L, 0xc67178f2e372532bL, 0xca273eceea26619cL,
        0xd186b8c721c0c207L, 0xeada7dd6cde0eb1eL, 0xf57d4f7fee6ed178L, 0x06f067aa72176fbaL, 0x0a637dc5a2c898a6L,
        0x113f9804bef90daeL, 0x1b710b35131c471bL, 0x28db77f523047d84L, 0x32caab7b40c72493L, 0x3c9ebe0a15c9bebcL,
        0x431d67c49c100d4cL, 0x4cc5d4becb3e42b6L, 0x597f299cfc657e2aL, 0x5fcb6fab3ad6faecL, 0x6c44198c4a475817L};

    public long[] state = new long[8];
    /**
     * Bytes of the unfinished block; bufferPos counts how many are filled and stays between 0 and
     * 127 between calls.
     */
    public byte[] buffer = new byte[128];
    public int bufferPos;
    public long byteCount;
    /**
     * Scratch space for processBlock's 80 message-schedule words, rebuilt for every block.
     */
    public long[] schedule = new long[80];

    @Override
    public void update(byte[] input, int offset, int length) {
        if (input == null)
            throw new ParameterException("input");
        // A block is compressed the moment it fills, so bufferPos is always below 128 when update
        // returns.
        for (int i = 0; i < length; i++) {
            buffer[bufferPos++] = input[offset + i];
            if (bufferPos == 128)
                processBlock();
        }
        byteCount += length;
    }

    @Override
    public byte[] digest() {
        // Taken before padding; shifting by 3 turns the byte count into bits, so 100 bytes give
        // 800.
        long bits = byteCount << 3;
        buffer[bufferPos++] = (byte) 0x80;
        // The 0x80 marker leaves room for the length only up to index 112. After 115 bytes the
        // marker sits at 115, so this block is zero-filled and compressed, and the length goes
        // into a fresh block (processBlock sets bufferPos to 0). After 100 bytes everything fits
        // in one block.
        if (bufferPos > 112) {
            while (bufferPos < 128)
                buffer[bufferPos++] = 0;
            processBlock();
        }
        while (bufferPos < 120)
            buffer[bufferPos++] = 0;
        // Bytes 112 to 119 stay zero, so only the low 64 bits of the 128-bit length field are
        // written.
        Codec.writeLongBigEndian(bits, buffer, 120, 8);
        bufferPos = 128;
        processBlock();
        output = new byte[outputBits / 8];
        for (int i = 0; i < output.length; i++)
            output[i] = (byte) (state[i >>> 3] >>> (56 - 8 * (i & 7)));
        // Resets so the instance starts a new message; output is a fresh array on each call.
        reset();
        return output;
    }

    @Override
    public void reset() {
        bufferPos = 0;
        byteCount = 0;
        state[0] = 0x6a09e667f3bcc908L;
        state[1] = 0xbb67ae8584caa73bL;
        state[2] = 0x3c6ef372fe94f82bL;
        state[3] = 0xa54ff53a5f1d36f1L;
        state[4] = 0x510e527fade682d1L;
        state[5] = 0x9b05688c2b3e6c1fL;
        state[6] = 0x1f83d9abfb41bd6bL;
        state[7] = 0x5be0cd19137e2179L;
    }

    public void copyTo(LongStateBase other) {
        // The schedule array is not copied, because processBlock rewrites all 80 words before it
        // reads any of them.
        System.arraycopy(state, 0, other.state, 0, 8);
        System.arraycopy(buffer, 0, other.buffer, 0, 128);
        other.bufferPos = bufferPos;
        other.byteCount = byteCount;
        other.outputBits = outputBits;
    }

    public final void processBlock() {
        long[] w = schedule;
        for (int t = 0; t < 16; t++)
            w[t] = Codec.readLongBigEndian(buffer, t * 8, 8);
        // Expands the schedule with the sigma0 and sigma1 functions; long addition wraps modulo
        // 2^64, as the standard needs.
        for (int t = 16; t < 80; t++) {
            long s0 = Long.rotateRight(w[t - 15], 1) ^ Long.rotateRight(w[t - 15], 8) ^ (w[t - 15] >>> 7);
            long s1 = Long.rotateRight(w[t - 2], 19) ^ Long.rotateRight(w[t - 2], 61) ^ (w[t - 2] >>> 6);
            w[t] = w[t - 16] + s0 + w[t - 7] + s1;
        }
        long a = state[0], b = state[1], c = state[2], d = state[3];
        long e = state[4], f = state[5], g = state[6], h = state[7];
        for (int t = 0; t < 80; t++) {
            long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
                    + ((e & f) ^ (~e & g)) + ROUND_CONSTANTS[t] + w[t];
            long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39))
                    + ((a & b) ^ (a & c) ^ (b & c));
            h = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
        state[5] += f;
        state[6] += g;
        state[7] += h;
        // Resetting here lets both update and digest refill the buffer from index 0 after every
        // block.
        bufferPos = 0;
    }
}
