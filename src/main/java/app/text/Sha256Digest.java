/*
 * Computes a SHA-256 digest in steps. update fills a 64-byte block, compressBlock folds each full
 * block into the eight-word state, and digest pads the last block with a marker byte and the
 * 64-bit bit count, then writes the state out big-endian. bufferPos and the split bit counter are
 * shared by all three, and compressBlock sets bufferPos back to 0. Once finished is set, digest
 * skips padding and re-emits the state until reset. clone forks a running digest through
 * copyStateTo.
 */
package app.text;

import nts.*;

public class Sha256Digest extends StreamWriter {
    /**
     * Eight 32-bit chaining words that each compressBlock call adds into.
     */
    public int[] state = new int[8];
    public int bufferPos = 0;
    public byte[] buffer = new byte[64];
    /**
     * Message length in bits, held as a 64-bit number split into two int halves.
     */
    public int bitCountHigh = 0;
    public int bitCountLow = 0;
    /**
     * Set by digest, so later calls skip padding and only re-emit the state.
     */
    public boolean finished = false;
    public boolean overflowed = false;

    /**
     * Per-round additive constants, indexed by the round counter in compressBlock.
     */
    public static final int[] ROUND_CONSTANTS = {1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998};

    public Sha256Digest() {
        // 256 bits gives a 32-byte output, four bytes from each state word.
        this.outputBits = 256;
        reset();
    }

    @Override
    public Object clone() {
        // The copy's own arrays are filled element by element, so further updates to one object
        // leave the other unchanged.
        Sha256Digest result = new Sha256Digest();
        copyStateTo(result);
        return result;
    }

    @Override
    public void update(byte[] input, int inOff, int length) {
        if (input == null) {
            throw new ParameterException(ChallengeHelper.xorDecode("wseq", 0, 4, 23));
        }
        // Input is ignored once the 64-bit bit counter has wrapped around.
        while (length > 0 && !this.overflowed) {
            byte[] buf = this.buffer;
            int pos = this.bufferPos;
            this.bufferPos = pos + 1;
            int nextOff = inOff + 1;
            buf[pos] = input[inOff];
            // Each byte adds 8 to the count. low wraps to 0 only when it was -8 (0xFFFFFFF8), and
            // that carry goes into high.
            int low = this.bitCountLow + 8;
            this.bitCountLow = low;
            if (low == 0) {
                int high = this.bitCountHigh + 1;
                this.bitCountHigh = high;
                if (high == 0) {
                    this.overflowed = true;
                }
            }
            // A full block is compressed at once, so the buffer never holds 64 pending bytes when
            // digest runs.
            if (this.bufferPos == 64) {
                compressBlock();
            }
            length--;
            inOff = nextOff;
        }
    }

    @Override
    public byte[] digest() {
        if (!this.finished) {
            int remaining = this.bufferPos;
            // The marker plus the 8-byte length need 9 bytes, which no longer fit from position 56
            // on, so padding spills into a second block. Example: bufferPos 60 puts the marker at
            // 60, zeroes 61 to 63, compresses, then zeroes 0 to 55.
            if (remaining > 55) {
                byte[] padBuf = this.buffer;
                int pos = this.bufferPos;
                this.bufferPos = pos + 1;
                // Byte.MIN_VALUE is 0x80, a single 1 bit right after the message.
                padBuf[pos] = Byte.MIN_VALUE;
                while (this.bufferPos < 64) {
                    byte[] zeroBuf = this.buffer;
                    int zeroPos = this.bufferPos;
                    this.bufferPos = zeroPos + 1;
                    zeroBuf[zeroPos] = 0;
                }
                compressBlock();
                while (this.bufferPos < 56) {
                    byte[] zeroBuf = this.buffer;
                    int zeroPos = this.bufferPos;
                    this.bufferPos = zeroPos + 1;
                    zeroBuf[zeroPos] = 0;
                }
            } else {
                byte[] padBuf = this.buffer;
                int pos = this.bufferPos;
                this.bufferPos = pos + 1;
                padBuf[pos] = Byte.MIN_VALUE;
                while (this.bufferPos < 56) {
                    byte[] zeroBuf = this.buffer;
                    int zeroPos = this.bufferPos;
                    this.bufferPos = zeroPos + 1;
                    zeroBuf[zeroPos] = 0;
                }
            }
            // The bit count goes big-endian into bytes 56 to 63, high half first.
            int high = this.bitCountHigh;
            byte[] block = this.buffer;
            block[56] = (byte) (high >>> 24);
            block[57] = (byte) (high >>> 16);
            block[58] = (byte) (high >>> 8);
            block[59] = (byte) high;
            int low = this.bitCountLow;
            block[60] = (byte) (low >>> 24);
            block[61] = (byte) (low >>> 16);
            block[62] = (byte) (low >>> 8);
            block[63] = (byte) low;
            compressBlock();
            // The buffer and counters are cleared after the last block; only state keeps the
            // result.
            int clearIdx = 0;
            while (true) {
                byte[] clearBuf = this.buffer;
                if (clearIdx >= clearBuf.length) {
                    break;
                }
                clearBuf[clearIdx] = 0;
                clearIdx++;
            }
            this.bitCountLow = 0;
            this.bitCountHigh = 0;
            this.finished = true;
        }
        this.output = new byte[this.outputBits / 8];
        int outLen = this.output.length;
        for (int i = 0; i < outLen; i++) {
            // Byte i comes from word i / 4, shifted right by 24, 16, 8 or 0. Example: i = 5 takes
            // state[1] shifted right 16.
            this.output[i] = (byte) (this.state[i >>> 2] >>> ((3 - (i & 3)) << 3));
        }
        return this.output;
    }

    /**
     * The rotation counts used in this class all lie between 2 and 25.
     */
    public final int rotateRight(int x, int n) {
        return (x >>> n) | (x << (32 - n));
    }

    /**
     * Copies the state words, buffer bytes, position, counters and both flags into other's
     * existing arrays, so other can continue the same message.
     */
    public void copyStateTo(Sha256Digest other) {
        int bufIdx = 0;
        int stateIdx = 0;
        while (true) {
            int[] srcState = this.state;
            if (stateIdx < srcState.length) {
                other.state[stateIdx] = srcState[stateIdx];
                stateIdx++;
            } else {
                other.bufferPos = this.bufferPos;
                while (true) {
                    byte[] srcBuf = this.buffer;
                    if (bufIdx < srcBuf.length) {
                        other.buffer[bufIdx] = srcBuf[bufIdx];
                        bufIdx++;
                    } else {
                        other.bitCountHigh = this.bitCountHigh;
                        other.bitCountLow = this.bitCountLow;
                        other.finished = this.finished;
                        other.overflowed = this.overflowed;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        this.bitCountLow = 0;
        this.bitCountHigh = 0;
        this.bufferPos = 0;
        int[] initial = this.state;
        initial[0] = 1779033703;
        initial[1] = -1150833019;
        initial[2] = 1013904242;
        initial[3] = -1521486534;
        initial[4] = 1359893119;
        initial[5] = -1694144372;
        initial[6] = 528734635;
        initial[7] = 1541459225;
        this.finished = false;
        this.overflowed = false;
    }

    public final void compressBlock() {
        int[] w = new int[64];
        int j = 0;
        while (j < 16) {
            // Words 0 to 15 are packed big-endian from the block. The masks drop the sign bits
            // Java adds when a negative byte is shifted. Example: byte -128 shifted 16 is
            // 0xFF800000, and the mask keeps 0x00800000.
            w[j] = (w[j] & 16777215) | (this.buffer[j * 4] << 24);
            w[j] = (w[j] & -16711681) | ((this.buffer[(j * 4) + 1] << 16) & 16711680);
            w[j] = (w[j] & -65281) | ((this.buffer[(j * 4) + 2] << 8) & 65280);
            w[j] = (w[j] & -256) | (this.buffer[(j * 4) + 3] & 255);
            j++;
        }
        while (j < 64) {
            // Words 16 to 63 are derived from words j-16, j-15, j-7 and j-2; int addition wraps
            // modulo 2^32, as 32-bit word arithmetic requires.
            w[j] = (rotateRight(w[j - 15], 7) ^ rotateRight(w[j - 15], 18)) ^ (w[j - 15] >>> 3);
            w[j] = w[j] + (w[j - 16] + (w[j - 7] + ((rotateRight(w[j - 2], 17) ^ rotateRight(w[j - 2], 19)) ^ (w[j - 2] >>> 10))));
            j++;
        }
        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];
        int e = this.state[4];
        int f = this.state[5];
        int g = this.state[6];
        int h = this.state[7];
        int round = 0;
        while (round < 64) {
            int T1 = h + ((rotateRight(e, 6) ^ rotateRight(e, 11)) ^ rotateRight(e, 25)) + ((e & f) ^ (~e & g)) + ROUND_CONSTANTS[round] + w[round];
            int T2 = ((rotateRight(a, 2) ^ rotateRight(a, 13)) ^ rotateRight(a, 22)) + ((a & b) ^ (a & c) ^ (b & c));
            d += T1;
            h = g;
            g = f;
            f = e;
            e = d;
            d = c;
            c = b;
            b = a;
            a = T2 + T1;
            round++;
        }
        // Each working value is added back into state, so state carries forward from block to
        // block.
        int[] st = this.state;
        st[0] = st[0] + a;
        st[1] = st[1] + b;
        st[2] = st[2] + c;
        st[3] = st[3] + d;
        st[4] = st[4] + e;
        st[5] = st[5] + f;
        st[6] = st[6] + g;
        st[7] = st[7] + h;
        this.bufferPos = 0;
    }
}
