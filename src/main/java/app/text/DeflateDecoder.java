/*
 * Works as a resumable state machine. Phase 0 reads the three counts, phase 1 reads the
 * code-length code lengths into bitLengths, and then index walks one combined lengths array for
 * both alphabets. That array is split into output and window only at the end. All progress lives
 * in fields, so a call that runs out of bits returns false and the next call continues from the
 * same phase, index and pending symbol.
 */
package app.text;

/**
 * Reads the header of a dynamic-Huffman block: the code-length code, then the literal/length and
 * distance code lengths (repeat symbols 16, 17, 18). inflate() returns false while it needs more
 * input and resumes where it stopped on the next call.
 */
public class DeflateDecoder {
    public static final byte[] BL_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
    /** Literal/length code lengths (HLIT + 257). */
    public byte[] output;
    /** Distance code lengths (HDIST + 1). */
    public byte[] window;
    public int phase = 0;
    public int literalCount, distanceCount, lengthCodes;
    public int index = 0;
    public int pendingSymbol = -1;
    public byte[] bitLengths = new byte[19];
    public byte[] lengths;
    public HuffmanTable lengthTree;

    public DeflateDecoder() {
    }

    public boolean inflate(BitBuffer in) {
        if (phase == 0) {
            int header = in.takeBits(14);
            if (header < 0)
                return false;
            // Fourteen bits hold three counts, low field first: 5 bits, then 5 bits, then 4 bits;
            // e.g. a low 5-bit value of 29 gives 286 literal/length codes.
            literalCount = (header & 31) + 257;
            distanceCount = ((header >> 5) & 31) + 1;
            lengthCodes = (header >> 10) + 4;
            lengths = new byte[literalCount + distanceCount];
            phase = 1;
        }
        if (phase == 1) {
            for (; index < lengthCodes; index++) {
                int len = in.takeBits(3);
                if (len < 0)
                    return false;
                bitLengths[BL_ORDER[index]] = (byte) len;
            }
            lengthTree = new HuffmanTable(bitLengths);
            index = 0;
            phase = 2;
        }
        while (index < lengths.length) {
            // A repeat symbol whose extra bits were missing was kept in pendingSymbol, so the
            // resumed call reuses it instead of decoding a new one.
            int symbol = pendingSymbol >= 0 ? pendingSymbol : lengthTree.decodeSymbol(in);
            if (symbol < 0)
                return false;
            if (symbol < 16) {
                lengths[index++] = (byte) symbol;
                continue;
            }
            // 16 repeats the previous length 3-6 times (2 bits + 3), 17 writes 3-10 zeros (3 bits
            // + 3), and 18 writes 11-138 zeros (7 bits + 11).
            int extra = symbol == 16 ? 2 : symbol == 17 ? 3 : 7;
            int repeat = in.takeBits(extra);
            if (repeat < 0) {
                pendingSymbol = symbol;
                return false;
            }
            pendingSymbol = -1;
            repeat += symbol == 18 ? 11 : 3;
            // Copying from before index 0, or running past the combined array, is rejected; a run
            // may cross from the literal lengths into the distance lengths.
            if (symbol == 16 && index == 0 || index + repeat > lengths.length)
                throw new InflateException(101, "Invalid code lengths");
            byte value = symbol == 16 ? lengths[index - 1] : 0;
            while (repeat-- > 0)
                lengths[index++] = value;
        }
        // Symbol 256 ends a block, so it must have a code.
        if (lengths[256] == 0)
            throw new InflateException(101, "No end-of-block code");
        output = new byte[literalCount];
        window = new byte[distanceCount];
        System.arraycopy(lengths, 0, output, 0, literalCount);
        System.arraycopy(lengths, literalCount, window, 0, distanceCount);
        return true;
    }
}
