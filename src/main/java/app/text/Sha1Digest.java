/*
 * Computes the SHA-1 digest of bytes fed through update. It keeps a 64-byte buffer, a 64-bit bit
 * count split across countHigh and countLow, and five chaining words in state. update fills the
 * buffer and calls processBlock on each full block. digest pads the last block, appends the bit
 * count and emits the chaining words as 20 big-endian bytes. The object then stays finished until
 * reset, and both update and digest throw unless Flags.autoFlush is set.
 */
package app.text;

public class Sha1Digest extends StreamWriter {
    /**
     * One constant per group of 20 rounds in processBlock.
     */
    public static final int[] ROUND_CONSTANTS = new int[]{1518500249, 1859775393, -1894007588, -899497514};
    /**
     * Only the first five words are chaining values; reset sets no others, and clone copies all
     * 20.
     */
    public int[] state = new int[20];
    /**
     * Bytes waiting in buffer, 0..63 between calls; processBlock sets it back to 0.
     */
    public int bufferOffset = 0;
    public byte[] buffer = new byte[64];
    /**
     * Total message length in bits as an unsigned 64-bit value: the high word here and the low
     * word in countLow.
     */
    public int countHigh = 0;
    public int countLow = 0;
    /**
     * Set once digest has padded and processed the last block, so later digest calls reuse state
     * without padding again.
     */
    public boolean finished = false;
    /**
     * Message schedule for one block, rebuilt by each processBlock call.
     */
    public int[] schedule = new int[80];

    public Sha1Digest() {
        super.outputBits = 160;
        this.reset();
    }

    @Override
    public Object clone() {
        Sha1Digest copy = new Sha1Digest();

        for(int index = 0; index < 20; ++index) {
            copy.state[index] = this.state[index];
        }

        copy.bufferOffset = this.bufferOffset;

        int position;
        for(position = 0; position < this.buffer.length; ++position) {
            copy.buffer[position] = this.buffer[position];
        }

        copy.countHigh = this.countHigh;
        copy.countLow = this.countLow;
        copy.finished = this.finished;

        for(position = 0; position < this.schedule.length; ++position) {
            copy.schedule[position] = this.schedule[position];
        }

        return copy;
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        if (!Flags.autoFlush) {
            throw new CodedException(702, IntFormatter2.composeInts(19, 19, 50));
        } else if (input == null) {
            throw new ParameterException(IntFormatter2.composeInts(38, 4, 19));
        } else {
            // Each pass copies at most enough bytes to fill the buffer. 100 bytes into an empty
            // buffer go as 64 and then 36, with one processBlock call in between.
            while(length > 0) {
                int chunk = Math.min(length, 64 - this.bufferOffset);
                System.arraycopy(input, offset, this.buffer, this.bufferOffset, chunk);
                offset += chunk;
                length -= chunk;
                int filled = this.bufferOffset += chunk;
                int oldLow = this.countLow;
                // The bit count grows by chunk*8, so a 64-byte chunk adds 512.
                int newLow = chunk * 8 + oldLow;
                // carry into the high word when the unsigned low bit count wraps
                if (oldLow < 0 && newLow >= 0 && ++this.countHigh == 0) {
                    break;
                }

                this.countLow = newLow;
                // processBlock resets bufferOffset, so the next chunk starts at the beginning of
                // the buffer.
                if (filled == 64) {
                    this.processBlock();
                }
            }

        }
    }

    @Override
    public byte[] digest() {
        if (!Flags.autoFlush) {
            throw new CodedException(702, IntFormatter2.composeInts(0, 19, 81));
        } else {
            int index;
            // Padding is the byte 0x80, zeros up to offset 56, and then the 8-byte big-endian bit
            // count. For 3 input bytes that is 0x80 at offset 3, zeros at 4..55 and 24 in byte 63.
            if (!this.finished) {
                byte[] block = this.buffer;
                // With 56 or more bytes buffered there is no room for the count. Padding fills and
                // processes this block, and the count goes into an extra block of zeros.
                if (this.bufferOffset > 55) {
                    block[this.bufferOffset++] = -128;
                    while(this.bufferOffset < 64) {
                        block = this.buffer;
                        index = this.bufferOffset++;
                        block[index] = 0;
                    }

                    this.processBlock();

                    while(this.bufferOffset < 56) {
                        block = this.buffer;
                        index = this.bufferOffset++;
                        block[index] = 0;
                    }
                } else {
                    block[this.bufferOffset++] = -128;
                    while(this.bufferOffset < 56) {
                        block = this.buffer;
                        index = this.bufferOffset++;
                        block[index] = 0;
                    }
                }

                block = this.buffer;
                block[56] = (byte)(this.countHigh >>> 24);
                block[57] = (byte)(this.countHigh >>> 16);
                block[58] = (byte)(this.countHigh >>> 8);
                block[59] = (byte)this.countHigh;
                block[60] = (byte)(this.countLow >>> 24);
                block[61] = (byte)(this.countLow >>> 16);
                block[62] = (byte)(this.countLow >>> 8);
                block[63] = (byte)this.countLow;
                this.processBlock();

                // After the last block the buffer and counts are cleared; only state keeps the
                // result.
                for(index = 0; index < 64; ++index) {
                    this.buffer[index] = 0;
                }

                this.countLow = 0;
                this.countHigh = 0;
                this.finished = true;
            }

            this.output = new byte[20];

            for(index = 0; index < 20; ++index) {
                // Byte i comes from word i/4, most significant byte first. Byte 0 is the top 8
                // bits of state[0], and byte 5 is bits 16..23 of state[1].
                this.output[index] = (byte)(this.state[index >>> 2] >>> (3 - (index & 3)) * 8);
            }

            return this.output;
        }
    }

    @Override
    public void reset() {
        this.countLow = 0;
        this.countHigh = 0;
        this.bufferOffset = 0;
        // Initial chaining values; state words 5..19 are left as they are.
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
        this.state[4] = -1009589776;
        this.finished = false;
    }

    /**
     * Compresses the 64 buffered bytes into state and empties the buffer; callers must have filled
     * all 64 bytes first.
     */
    public final void processBlock() {
        int index;
        for(index = 0; index < 16; ++index) {
            // Bytes are signed, so each shifted byte is masked to its own 8 bits before being ORed
            // into the big-endian word.
            this.schedule[index] = this.buffer[index * 4] << 24 & ~16777215;
            this.schedule[index] |= this.buffer[index * 4 + 1] << 16 & 16711680;
            this.schedule[index] |= this.buffer[index * 4 + 2] << 8 & '\uff00';
            this.schedule[index] |= this.buffer[index * 4 + 3] & 255;
        }

        for(index = 16; index < 80; ++index) {
            // Words 16..79 are the XOR of four earlier words, rotated left by one bit.
            int word = this.schedule[index - 3] ^ this.schedule[index - 8] ^ this.schedule[index - 14] ^ this.schedule[index - 16];
            this.schedule[index] = word << 1 | word >>> 31;
        }

        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];
        int e = this.state[4];

        int temp;
        int saved;
        // Rounds 0..19 use the choice function. Here the update clause moves the saved d into e,
        // which the other loops do inside their bodies.
        for(index = 0; index < 20; e = saved) {
            temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + this.schedule[index];
            saved = d;
            d = c;
            c = b >>> 2 | b << 30;
            b = a;
            a = ROUND_CONSTANTS[0] + temp;
            ++index;
        }

        // Rounds 20..39 and 60..79 use the XOR of b, c and d; rounds 40..59 use the majority
        // function.
        for(index = 20; index < 40; ++index) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.schedule[index];
            e = d;
            d = c;
            c = b >>> 2 | b << 30;
            b = a;
            a = ROUND_CONSTANTS[1] + temp;
        }

        for(index = 40; index < 60; ++index) {
            temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + this.schedule[index];
            e = d;
            d = c;
            c = b >>> 2 | b << 30;
            b = a;
            a = ROUND_CONSTANTS[2] + temp;
        }

        for(index = 60; index < 80; ++index) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.schedule[index];
            e = d;
            d = c;
            c = b >>> 2 | b << 30;
            b = a;
            a = ROUND_CONSTANTS[3] + temp;
        }

        // Adding the working variables back into state chains this block to the next one.
        int[] words = this.state;
        words[0] += a;
        words[1] += b;
        words[2] += c;
        words[3] += d;
        words[4] += e;
        this.bufferOffset = 0;
    }
}
