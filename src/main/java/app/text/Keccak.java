/*
 * Computes a Keccak sponge hash over streamed bytes. The state is a 5x5 grid of 64-bit lanes;
 * update collects input in buffer and absorbs each full rate-sized block by XOR-ing it into the
 * state and running the 24-round permutation. digest pads the leftover bytes with either the
 * original Keccak or the SHA-3 domain bits, depending on variant, absorbs that last block and
 * reads the output from the first lanes. The defaults give a 72-byte rate and a 64-byte output,
 * and reset clears only the state and buffer.
 */
package app.text;

public class Keccak extends StreamWriter {

    public static final long[] roundConstants = {
        0x0000000000000001L, 0x0000000000008082L, 0x800000000000808AL, 0x8000000080008000L,
        0x000000000000808BL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
        0x000000000000008AL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000AL,
        0x000000008000808BL, 0x800000000000008BL, 0x8000000000008089L, 0x8000000000008003L,
        0x8000000000008002L, 0x8000000000000080L, 0x000000000000800AL, 0x800000008000000AL,
        0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L};
    // rotation of lane [x][y] in the rho step
    public static final long[][] rotationOffsets = {
        {0, 36, 3, 41, 18}, {1, 44, 10, 45, 2}, {62, 6, 43, 15, 61}, {28, 55, 25, 21, 56}, {27, 20, 39, 8, 14}};

    /**
     * 1 selects the original Keccak padding byte 0x01 and 2 selects the SHA-3 byte 0x06;
     * setVariant accepts only these two values.
     */
    public int variant;
    /**
     * Bytes absorbed per block; it must be a multiple of 8 because blocks are split into 8-byte
     * lanes.
     */
    public int rateBytes;
    /**
     * Indexed as state[x][y], where lane number x + 5y is the one filled from block bytes 8*(x+5y)
     * onward.
     */
    public long[][] state;
    public byte[] buffer;
    /**
     * Count of pending bytes in buffer; update keeps it below rateBytes.
     */
    public int bufferPos;

    public Keccak() {
        this.state = null;
        this.buffer = null;
        this.bufferPos = 0;
        this.outputBits = 512;
        this.rateBytes = 72;
        this.variant = 1;
        reset();
    }

    @Override
    public Object clone() {
        Keccak result = new Keccak();
        copyTo(result);
        return result;
    }

    /**
     * Copies the lanes, pending bytes and settings into an existing instance; the target's buffer
     * must be at least as long as this one's.
     */
    public void copyTo(Keccak ctx) {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                ctx.state[i][j] = this.state[i][j];
            }
        }
        byte[] ownBuffer = this.buffer;
        System.arraycopy(ownBuffer, 0, ctx.buffer, 0, ownBuffer.length);
        ctx.bufferPos = this.bufferPos;
        ctx.rateBytes = this.rateBytes;
        ctx.outputBits = this.outputBits;
        ctx.variant = this.variant;
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        if (input == null) {
            throw new ParameterException(JoinInts.joinInts(16, 4, 106));
        }
        // Example with rate 72, bufferPos 50 and length 100: 22 bytes complete the block, which is
        // absorbed, the next 72 are absorbed directly, and 6 are left in the buffer.
        int remainingInBuffer = this.rateBytes - this.bufferPos;
        if (length < remainingInBuffer) {
            System.arraycopy(input, offset, this.buffer, this.bufferPos, length);
            this.bufferPos += length;
            return;
        }
        int currentOffset = 0;
        int currentLength = length;
        if (this.bufferPos > 0) {
            // complete the partially filled block first
            System.arraycopy(input, offset, this.buffer, this.bufferPos, remainingInBuffer);
            currentOffset = 0 + remainingInBuffer;
            currentLength -= remainingInBuffer;
            absorb(this.buffer, this.rateBytes);
        }
        // Absorbs only whole blocks here; the remainder below one rate is kept for later.
        if (currentLength >= this.rateBytes) {
            int absorbLength = currentLength - (currentLength % this.rateBytes);
            byte[] absorbBuffer = new byte[absorbLength];
            System.arraycopy(input, offset + currentOffset, absorbBuffer, 0, absorbLength);
            absorb(absorbBuffer, absorbLength);
        }
        // After the example above this gives (100 - 22) % 72 = 6, and the last 6 input bytes are
        // copied to the front of the buffer.
        this.bufferPos = (length - currentOffset) % this.rateBytes;
        int leftover = this.bufferPos;
        if (leftover > 0) {
            System.arraycopy(input, offset + length - leftover, this.buffer, 0, leftover);
        }
    }

    @Override
    public byte[] digest() {
        byte[] input = this.buffer;
        int bufferBytes = this.bufferPos;
        int targetLength = bufferBytes + this.rateBytes;
        // Because bufferPos is below rateBytes, this length is always exactly one block.
        byte[] padded = new byte[(targetLength - (bufferBytes % this.rateBytes))];
        System.arraycopy(input, 0, padded, 0, bufferBytes);
        int paddedLength = padded.length;
        int i = this.bufferPos;
        // when only one byte is left, the start and end padding bits share it
        if (i % this.rateBytes > this.rateBytes - 2) {
            padded[i] = (byte) (this.variant == 2 ? 0x86 : 0x81);
        } else {
            if (this.variant == 2) {
                padded[i] = 6;
            } else {
                padded[i] = 1;
            }
            // Sets the high bit of the last byte, which ends the padding.
            padded[paddedLength - 1] = Byte.MIN_VALUE;
        }
        absorb(padded, this.rateBytes);
        this.output = new byte[(this.outputBits / 8)];
        int j = 0;
        for (int k = 0; k < 5; k++) {
            for (int l = 0; l < 5; l++) {
                // Lanes are read in order x + 5y, and only those lying inside the rate are used.
                // Each lane gives its bytes low-order first until outputBits / 8 bytes have been
                // written.
                if ((k * 5) + l < this.rateBytes / 8) {
                    long tmp = this.state[l][k];
                    for (int bi = 0; bi < 8 && j < this.outputBits / 8; bi++) {
                        this.output[j] = (byte) ((int) tmp);
                        tmp >>= 8;
                        j++;
                    }
                }
            }
        }
        return this.output;
    }

    @Override
    public void reset() {
        this.bufferPos = 0;
        // Only the lanes and buffer are rebuilt; rateBytes, outputBits and variant keep their
        // current values.
        this.state = new long[5][];
        int i = 0;
        while (true) {
            long[][] rows = this.state;
            if (i >= rows.length) {
                break;
            }
            rows[i] = new long[5];
            i++;
        }
        this.buffer = new byte[144];
    }

    public void setVariant(int newVariant) {
        if (newVariant == 1 || newVariant == 2) {
            this.variant = newVariant;
            return;
        }
        throw new ProtocolException(JoinInts.joinInts(0, 16, 3));
    }

    public void absorb(byte[] bytes, int len) {
        // Input must be whole blocks, otherwise the method throws.
        if (len % this.rateBytes == 0) {
            int longSize = this.rateBytes / 8;
            int i = 0;
            while (i < len / this.rateBytes) {
                // XOR the block into the state as little-endian lanes
                for (int j = 0; j < 5; j++) {
                    for (int k = 0; k < 5; k++) {
                        if ((j * 5) + k < longSize) {
                            long[] row = this.state[k];
                            row[j] = (((((((((((long) bytes[((((i * longSize) + k) + (j * 5)) * 8) + 7]) & 255) << 56) | (((long) bytes[((((i * longSize) + k) + (j * 5)) * 8) + 6]) & 255) << 48) | (((long) bytes[((((i * longSize) + k) + (j * 5)) * 8) + 5]) & 255) << 40) | (((long) bytes[((((i * longSize) + k) + (j * 5)) * 8) + 4]) & 255) << 32) | (((long) bytes[((((i * longSize) + k) + (j * 5)) * 8) + 3]) & 255) << 24) | (((long) bytes[((((i * longSize) + k) + (j * 5)) * 8) + 2]) & 255) << 16) | (((long) bytes[((((i * longSize) + k) + (j * 5)) * 8) + 1]) & 255) << 8) | (((long) bytes[((((i * longSize) + k) + (j * 5)) * 8) + 0]) & 255)) ^ row[j];
                        }
                    }
                }
                keccakF1600();
                i++;
            }
            return;
        }
        throw new ProtocolException(JoinInts.joinInts(20, 64, 28));
    }

    /**
     * Returns a result between 0 and n - 1 even for negative x; for example mod(-1, 5) is 4, where
     * % alone would give -1.
     */
    public static int mod(int x, int n) {
        if (n < 0) {
            return mod(-x, -n);
        }
        int m = x % n;
        return m < 0 ? m + n : m;
    }

    // 24 rounds of the Keccak-f[1600] permutation on the state
    private void keccakF1600() {
        long[][] A = this.state;
        for (int i = 0; i < 24; i++) {
            long roundConstant = roundConstants[i];
            long[] B = new long[5];
            long[][] C = new long[5][];
            int j = 0;
            while (j < 5) {
                C[j] = new long[5];
                j++;
            }
            // Theta step: B[x] is the parity of column x, and D[x] mixes the column to its left
            // with the column to its right rotated by one bit.
            for (int x = 0; x < 5; x++) {
                long[] column = A[x];
                B[x] = column[0] ^ column[1] ^ column[2] ^ column[3] ^ column[4];
            }
            long[] D = new long[5];
            int x2 = 0;
            while (x2 < 5) {
                D[x2] = (B[(x2 + 4) % 5] ^ ((B[(x2 + 1) % 5] << 1) | (B[(x2 + 1) % 5] >>> 63)));
                x2++;
            }
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 5; y++) {
                    long[] column = A[x];
                    column[y] = column[y] ^ D[x];
                }
            }
            // Rho and pi steps: each lane is rotated by its offset and moved to C[y][(2x + 3y) mod
            // 5]. For x = 1, y = 0 this is C[0][2]. An offset of 0 also works, because Java masks
            // a shift of 64 to 0.
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 5; y++) {
                    long rotationOffset = rotationOffsets[x][y];
                    long[] targetRow = C[y];
                    int target = mod((y * 3) + (x * 2), 5);
                    long lane = A[x][y];
                    targetRow[target] = (lane << ((int) rotationOffset)) | (lane >>> (64 - ((int) rotationOffset)));
                }
            }
            // Chi step: each lane is XOR-ed with the NOT of its x+1 neighbour AND-ed with its x+2
            // neighbour, all taken from C.
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 5; y++) {
                    long[] column = A[x];
                    column[y] = C[x][y] ^ (~C[mod(x + 1, 5)][y] & C[mod(x + 2, 5)][y]);
                }
            }
            // Iota step: the round's constant is XOR-ed into lane (0,0) only.
            A[0][0] = A[0][0] ^ roundConstant;
        }
    }
}
