/*
 * Decompresses a DEFLATE bit stream piece by piece into a 32768-byte output ring window. setInput
 * hands bytes to the BitBuffer and keeps any unread ones. inflate copies pending window bytes to
 * the caller and calls decodeBlock to produce more. decodeBlock switches on state through the
 * block header, stored blocks, the dynamic code header read by DeflateDecoder, and Huffman-coded
 * data handled by decodeCompressed, which tracks its place within one length/distance pair in
 * step. Since state, step, copyLength, copyDistance and extraBits live in fields, decoding returns
 * false when input runs short and resumes from them after the next setInput.
 */
package app.text;

public class ReadBuffer {
    /**
     * These are the values of state and step: STATE_READ_FOOTER is the state used while decoding
     * Huffman-coded data, and STATE_COMPRESSED the one for copying stored bytes.
     */
    static final int STATE_INIT = 0;
    static final int STATE_STORED = 1;
    static final int STATE_STORED_DATA = 2;
    static final int STATE_COMPRESSED = 3;
    static final int STATE_DYN_HEADER = 6;
    static final int STATE_READ_LEN = 10;
    static final int STATE_READ_LEN_EXBITS = 11;
    static final int STATE_READ_DIST = 12;
    static final int STATE_READ_DIST_EXBITS = 13;
    static final int STATE_DONE = 7;
    static final int STATE_READ_FOOTER = 8;
    /**
     * Block types taken from the two type bits of a block header.
     */
    static final int STORED_BLOCK = 0;
    static final int STATIC_TREES = 1;
    static final int DYN_TREES = 2;
    /**
     * Literal/length symbol that ends a compressed block; symbols below it are literal bytes.
     */
    static final int END_OF_BLOCK = 256;
    /**
     * Shared by all instances but filled by the constructor, so they hold zeros until the first
     * ReadBuffer is built. Index i serves length symbol 257 + i or distance symbol i. The distance
     * arrays have 32 slots, but only 0 to 29 are filled.
     */
    public static int[] lengthBase = new int[29];
    public static int[] lengthExtraBits = new int[29];
    public static int[] distanceBase = new int[32];
    public static int[] distanceExtraBits = new int[32];

    /**
     * True only once the final block has been decoded and every output byte has been taken by
     * inflate.
     */
    public boolean isFinished() {
        return state == STATE_DONE && window.available == 0;
    }

    public int state;
    public DeflateDecoder dynamicHeader;
    public HuffmanTable literalTree;
    public HuffmanTable distanceTree;
    /**
     * Position of decodeCompressed within one length/distance pair, kept so that a pair split
     * across inputs can be resumed.
     */
    public int step;
    /**
     * Extra bit count for the current length or distance; copyLength and copyDistance gather the
     * base plus those bits.
     */
    public int extraBits = 0;
    public int copyLength = 0;
    public int copyDistance = 0;
    /**
     * Bytes of the current stored block not yet copied to the window.
     */
    public int storedLength = 0;
    /**
     * Set from the first header bit; once that block ends, the next header read moves to
     * STATE_DONE instead.
     */
    public boolean lastBlock = false;
    /**
     * Counts input bytes given to setInput and output bytes handed out by inflate.
     */
    public int totalIn;
    public int totalOut;
    public BitBuffer bitInput;
    public OutputWindow window;

    /**
     * Fills the shared tables, then starts with an empty bit buffer, a 32768-byte window and state
     * STATE_INIT.
     */
    public ReadBuffer() {
        lengthBase[0] = 3;
        lengthBase[1] = 4;
        lengthBase[2] = 5;
        lengthBase[3] = 6;
        lengthBase[4] = 7;
        lengthBase[5] = 8;
        lengthBase[6] = 9;
        lengthBase[7] = 10;
        lengthBase[8] = 11;
        lengthBase[9] = 13;
        lengthBase[10] = 15;
        lengthBase[11] = 17;
        lengthBase[12] = 19;
        lengthBase[13] = 23;
        lengthBase[14] = 27;
        lengthBase[15] = 31;
        lengthBase[16] = 35;
        lengthBase[17] = 43;
        lengthBase[18] = 51;
        lengthBase[19] = 59;
        lengthBase[20] = 67;
        lengthBase[21] = 83;
        lengthBase[22] = 99;
        lengthBase[23] = 115;
        lengthBase[24] = 131;
        lengthBase[25] = 163;
        lengthBase[26] = 195;
        lengthBase[27] = 227;
        lengthBase[28] = 258;
        lengthExtraBits[0] = 0;
        lengthExtraBits[1] = 0;
        lengthExtraBits[2] = 0;
        lengthExtraBits[3] = 0;
        lengthExtraBits[4] = 0;
        lengthExtraBits[5] = 0;
        lengthExtraBits[6] = 0;
        lengthExtraBits[7] = 0;
        lengthExtraBits[8] = 1;
        lengthExtraBits[9] = 1;
        lengthExtraBits[10] = 1;
        lengthExtraBits[11] = 1;
        lengthExtraBits[12] = 2;
        lengthExtraBits[13] = 2;
        lengthExtraBits[14] = 2;
        lengthExtraBits[15] = 2;
        lengthExtraBits[16] = 3;
        lengthExtraBits[17] = 3;
        lengthExtraBits[18] = 3;
        lengthExtraBits[19] = 3;
        lengthExtraBits[20] = 4;
        lengthExtraBits[21] = 4;
        lengthExtraBits[22] = 4;
        lengthExtraBits[23] = 4;
        lengthExtraBits[24] = 5;
        lengthExtraBits[25] = 5;
        lengthExtraBits[26] = 5;
        lengthExtraBits[27] = 5;
        lengthExtraBits[28] = 0;
        distanceBase[0] = 1;
        distanceBase[1] = 2;
        distanceBase[2] = 3;
        distanceBase[3] = 4;
        distanceBase[4] = 5;
        distanceBase[5] = 7;
        distanceBase[6] = 9;
        distanceBase[7] = 13;
        distanceBase[8] = 17;
        distanceBase[9] = 25;
        distanceBase[10] = 33;
        distanceBase[11] = 49;
        distanceBase[12] = 65;
        distanceBase[13] = 97;
        distanceBase[14] = 129;
        distanceBase[15] = 193;
        distanceBase[16] = 257;
        distanceBase[17] = 385;
        distanceBase[18] = 513;
        distanceBase[19] = 769;
        distanceBase[20] = 1025;
        distanceBase[21] = 1537;
        distanceBase[22] = 2049;
        distanceBase[23] = 3073;
        distanceBase[24] = 4097;
        distanceBase[25] = 6145;
        distanceBase[26] = 8193;
        distanceBase[27] = 12289;
        distanceBase[28] = 16385;
        distanceBase[29] = 24577;
        distanceExtraBits[0] = 0;
        distanceExtraBits[1] = 0;
        distanceExtraBits[2] = 0;
        distanceExtraBits[3] = 0;
        distanceExtraBits[4] = 1;
        distanceExtraBits[5] = 1;
        distanceExtraBits[6] = 2;
        distanceExtraBits[7] = 2;
        distanceExtraBits[8] = 3;
        distanceExtraBits[9] = 3;
        distanceExtraBits[10] = 4;
        distanceExtraBits[11] = 4;
        distanceExtraBits[12] = 5;
        distanceExtraBits[13] = 5;
        distanceExtraBits[14] = 6;
        distanceExtraBits[15] = 6;
        distanceExtraBits[16] = 7;
        distanceExtraBits[17] = 7;
        distanceExtraBits[18] = 8;
        distanceExtraBits[19] = 8;
        distanceExtraBits[20] = 9;
        distanceExtraBits[21] = 9;
        distanceExtraBits[22] = 10;
        distanceExtraBits[23] = 10;
        distanceExtraBits[24] = 11;
        distanceExtraBits[25] = 11;
        distanceExtraBits[26] = 12;
        distanceExtraBits[27] = 12;
        distanceExtraBits[28] = 13;
        distanceExtraBits[29] = 13;
        totalIn = 0;
        totalOut = 0;
        bitInput = new BitBuffer();
        window = new OutputWindow(32768);
        state = STATE_INIT;
    }

    /**
     * Writes up to len decompressed bytes into buf from start and returns how many were written.
     * The count falls short of len only when decodeBlock can make no more output from the input
     * held; a len of zero or less throws.
     */
    public int inflate(byte[] buf, int start, int len) {
        if (len <= 0) {
            throw new InflateException(199, LiteralTable.formatTriple1(83, 34, 122));
        }
        int needed = len;
        int bytesProduced = 0;
        do {
            OutputWindow out = window;
            // writePos is one past the newest byte, and available counts the pending bytes that
            // end there.
            int copyEnd = out.writePos;
            int available = out.available;
            // When the caller wants fewer bytes than are pending, copyEnd is moved back so only
            // the needed ones are taken: writePos 100, available 50 and needed 20 give copyEnd 70,
            // copying indexes 50 to 69.
            if (needed <= available) {
                // take only the oldest pending bytes
                copyEnd = copyEnd - available + needed & out.mask;
                available = needed;
            }
            // A positive difference means the pending range starts before index 0. With writePos
            // 10 and 30 pending, wrapped is 20, so the last 20 bytes of the ring go first and then
            // indexes 0 to 9.
            int wrapped = available - copyEnd;
            int dest;
            int headLength;
            if (wrapped > 0) {
                // pending output wraps around the end of the ring buffer
                System.arraycopy(out.buffer, out.size - wrapped, buf, start, wrapped);
                dest = wrapped + start;
                headLength = copyEnd;
            } else {
                dest = start;
                headLength = available;
            }
            System.arraycopy(out.buffer, copyEnd - headLength, buf, dest, headLength);
            // The bytes taken are removed from the window's pending count, which must never go
            // negative.
            if ((out.available -= available) < 0) {
                throw new InflateException(199, ChallengeHelper.xorDecode("", 0, 17, 94));
            }
            start += available;
            bytesProduced += available;
            totalOut += available;
            needed -= available;
            // After the request is met, decoding goes on only while the window is empty, stopping
            // once output is pending or decodeBlock returns false; this lets the state reach
            // STATE_DONE without another call.
            if (needed == 0) {
                while (window.available <= 0 && decodeBlock()) ;
                return bytesProduced;
            }
        } while (decodeBlock() || window.available > 0);

        return bytesProduced;
    }

    /**
     * Advances the block-level state machine one step. It returns true when progress was made and
     * more can be tried, and false when it needs more input or the stream is done. Any exception
     * inside leaves as an InflateException with code 101, whatever its original code.
     */
    public boolean decodeBlock() {
        try {
            switch (state) {
                case STATE_INIT:
                    if (lastBlock) {
                        state = STATE_DONE;
                        return false;
                    }
                    // Bit 0 marks the final block and bits 1 and 2 the type. A result of -1 means
                    // fewer than three bits are held, so nothing changes and false asks for more
                    // input.
                    int header = bitInput.takeBits(3);
                    if (header == -1) {
                        return false;
                    }
                    lastBlock = (header & 1) == 1;
                    switch (header >> 1) {
                        case STORED_BLOCK:
                            // Stored data starts at a byte boundary, so the bit position moves to
                            // the next byte before the length is read.
                            bitInput.alignToByte();
                            state = STATE_STORED;
                            break;
                        case STATIC_TREES:
                            try {
                                // Fixed code lengths: 8 bits for symbols 0 to 143, 9 for 144 to
                                // 255, 7 for 256 to 279 and 8 for 280 to 287; all 32 distance
                                // codes use 5 bits.
                                byte[] lengths = new byte[288];
                                for (int i = 0; i < 144; i++) {
                                    lengths[i] = 8;
                                }
                                for (int i = 144; i < END_OF_BLOCK; i++) {
                                    lengths[i] = 9;
                                }
                                for (int i = END_OF_BLOCK; i < 280; i++) {
                                    lengths[i] = 7;
                                }
                                for (int i = 280; i < 288; i++) {
                                    lengths[i] = 8;
                                }
                                literalTree = new HuffmanTable(lengths);
                            } catch (InflateException e) {
                                // Only an error coded 101 from table building is absorbed, leaving
                                // the tree null; any other code propagates.
                                if (e.code != 101) {
                                    throw e;
                                }
                                literalTree = null;
                            }
                            HuffmanTable fixedDistances = null;
                            try {
                                byte[] distLengths = new byte[32];
                                for (int i = 0; i < 32; i++) {
                                    distLengths[i] = 5;
                                }
                                fixedDistances = new HuffmanTable(distLengths);
                            } catch (InflateException e) {
                                if (e.code != 101) {
                                    throw e;
                                }
                            }
                            distanceTree = fixedDistances;
                            // Routes the next calls to decodeCompressed, starting with a
                            // literal/length symbol.
                            step = STATE_READ_LEN;
                            state = STATE_READ_FOOTER;
                            break;
                        case DYN_TREES:
                            state = STATE_DYN_HEADER;
                            // A fresh DeflateDecoder reads the code length header, possibly over
                            // several calls.
                            dynamicHeader = new DeflateDecoder();
                            break;
                        default:
                            throw new InflateException(101, LiteralTable.formatTriple1(0, 19, 39));
                    }
                    return true;
                case STATE_STORED:
                    // This is the 16-bit LEN field; on -1 the state stays, so the read is retried
                    // after more input.
                    storedLength = bitInput.takeBits(16);
                    if (storedLength == -1) {
                        return false;
                    }
                    state = STATE_STORED_DATA;
                    // fall through
                case STATE_STORED_DATA:
                    int check = bitInput.takeBits(16);
                    if (check == -1) {
                        return false;
                    }
                    // The second field must be the bitwise complement of LEN: LEN 5 requires
                    // 65530.
                    if (check != (storedLength ^ 65535)) {
                        throw new InflateException(101, LiteralTable.formatTriple1(19, 11, 92));
                    }
                    state = STATE_COMPRESSED;
                    // fall through
                case STATE_COMPRESSED:
                    // copyFrom may move fewer bytes than asked; the rest stays in storedLength for
                    // the next call.
                    storedLength -= window.copyFrom(bitInput, storedLength);
                    if (storedLength == 0) {
                        state = STATE_INIT;
                        return true;
                    }
                    // more stored bytes can only follow while input is left
                    return bitInput.readPos != bitInput.limit;
                case STATE_DYN_HEADER:
                    // Returns false until the whole dynamic header is read. Then its two code
                    // length sets become the literal/length and distance tables, and data decoding
                    // starts at once.
                    if (!dynamicHeader.inflate(bitInput)) {
                        return false;
                    }
                    literalTree = new HuffmanTable(dynamicHeader.output);
                    distanceTree = new HuffmanTable(dynamicHeader.window);
                    state = STATE_READ_FOOTER;
                    step = STATE_READ_LEN;
                    return decodeCompressed();
                case STATE_READ_FOOTER:
                    return decodeCompressed();
                case STATE_DONE:
                    return false;
                default:
                    throw new InflateException(199, LiteralTable.formatTriple1(30, 22, 28));
            }
        } catch (Exception e) {
            throw new InflateException(101, LiteralTable.formatTriple1(52, 31, 127));
        }
    }

    public int getAvailableBytes() {
        // Passes on BitBuffer.availableBits as it is.
        return bitInput.availableBits();
    }

    public void reset() {
        // Every call throws InflateException with code 150, so the decoder cannot be rewound
        // through this method.
        throw new InflateException(150, LiteralTable.formatTriple1(117, 27, 73));
    }

    /**
     * Makes input the new source of bits while keeping unread bytes of the previous input in
     * front, so a stream can be fed in pieces of any size.
     */
    public void setInput(byte[] input, int start, int length) {
        int total;
        if (bitInput.readPos < bitInput.limit) {
            // prepend the bytes not yet read from the previous input
            total = length + bitInput.limit - bitInput.readPos;
            // The combined array holds the leftover bytes first, then the new ones, and is read
            // from index 0.
            byte[] combined = new byte[total];
            System.arraycopy(bitInput.buffer, bitInput.readPos, combined, 0, bitInput.limit - bitInput.readPos);
            System.arraycopy(input, start, combined, bitInput.limit - bitInput.readPos, length);
            input = combined;
            start = 0;
        } else {
            total = length;
        }
        int end = start + total;
        // Checked after merging, so start and end refer to the array actually stored.
        if (start < 0 || end > input.length || start > end) {
            throw new InflateException(199, ChallengeHelper.xorDecode("", 0, 21, 49));
        }
        // An odd byte count is made even by loading the first byte straight into bitBuf above the
        // bitCount bits it already holds: with 5 bytes, one is loaded and 4 stay in the buffer.
        boolean isOdd = (total & 1) != 0;
        if (isOdd) {
            int bits = bitInput.bitBuf;
            int nextByte = input[start] & 255;
            bitInput.bitBuf = bits | nextByte << bitInput.bitCount;
            bitInput.bitCount += 8;
            start++;
        }
        bitInput.buffer = input;
        bitInput.readPos = start;
        bitInput.limit = end;
        // Only the new bytes are counted, since the carried-over bytes were counted by the earlier
        // call.
        totalIn += length;
    }

    /**
     * Decodes literals and length/distance pairs into the window while at least 258 bytes of room
     * remain, the longest possible match, so a match never overruns pending output. It returns
     * true when room ran low or the block ended, and false when a symbol or its extra bits could
     * not be read; step records where to resume.
     */
    public final boolean decodeCompressed() {
        int free = window.size - window.available;
        while (free >= 258) {
            switch (step) {
                case STATE_READ_LEN:
                    int lit;
                    while (true) {
                        // Symbols 0 to 255 have no bits above 0xff and are stored as literal
                        // bytes. End of block, length symbols and the -1 failure value all leave
                        // the loop.
                        lit = literalTree.decodeSymbol(bitInput);
                        if ((lit & ~0xff) != 0) {
                            break;
                        }
                        window.available++;
                        int pos = window.writePos;
                        window.buffer[pos] = (byte) lit;
                        window.writePos = window.mask & pos + 1;
                        // Returning before free drops under 258 lets inflate drain the window
                        // first.
                        if (--free < 258) {
                            return true;
                        }
                    }
                    if (lit == -1) {
                        return false;
                    }
                    if (lit == END_OF_BLOCK) {
                        state = STATE_INIT;
                        return true;
                    }
                    // Length symbols 257 to 285 index the tables from 0: symbol 265 gives base 11
                    // with 1 extra bit, so the length is 11 or 12.
                    int symbol = lit - 257;
                    if (symbol < 0 || symbol >= lengthBase.length) {
                        throw new InflateException(101, LiteralTable.formatTriple1(52, 31, 127));
                    }
                    copyLength = lengthBase[symbol];
                    extraBits = lengthExtraBits[symbol];
                    step = STATE_READ_LEN_EXBITS;
                    // fall through
                case STATE_READ_LEN_EXBITS:
                    if (extraBits > 0) {
                        // peekBits gives a negative value when too few bits are held; step is
                        // already STATE_READ_LEN_EXBITS, so the next call retries here.
                        int bits = bitInput.peekBits(extraBits);
                        if (bits < 0) {
                            return false;
                        }
                        copyLength += bits;
                        bitInput.skipBits(extraBits);
                    }
                    step = STATE_READ_DIST;
                    // fall through
                case STATE_READ_DIST:
                    int distSymbol = distanceTree.decodeSymbol(bitInput);
                    if (distSymbol == -1) {
                        return false;
                    }
                    // Distance symbol 4 gives base 5 with 1 extra bit, so the distance is 5 or 6.
                    // Symbols 30 and 31 have no table entry and are rejected.
                    if (distSymbol < 0 || distSymbol >= 30) {
                        throw new InflateException(101, LiteralTable.formatTriple1(52, 31, 127));
                    }
                    copyDistance = distanceBase[distSymbol];
                    extraBits = distanceExtraBits[distSymbol];
                    step = STATE_READ_DIST_EXBITS;
                    // fall through
                case STATE_READ_DIST_EXBITS:
                    // Distance extra bits are read after the room check below, so they are
                    // consumed only when the copy can happen in the same call.
                    break;
                default:
                    continue;
            }
            // wait for more room before copying the match
            if (copyLength > free) {
                return true;
            }
            if (extraBits > 0) {
                int bits = bitInput.peekBits(extraBits);
                if (bits < 0) {
                    return false;
                }
                copyDistance += bits;
                bitInput.skipBits(extraBits);
            }
            int n = copyLength;
            int dist = copyDistance;
            // available grows by the full length up front; the copy below fills those bytes.
            window.available += n;
            int writePos = window.writePos;
            // The source lies dist bytes behind the write position, wrapped around the ring by the
            // mask.
            int source = writePos - dist & window.mask;
            int sizeInBetween = window.size - n;
            // Fast path when neither the source nor the destination run crosses the end of the
            // buffer, so writePos can grow without masking.
            if (source <= sizeInBetween && writePos < sizeInBetween) {
                // When dist is shorter than n, the source runs into bytes this copy has just
                // written: dist 1 with n 5 repeats the last byte five times, which arraycopy would
                // not do.
                if (n <= dist) {
                    System.arraycopy(window.buffer, source, window.buffer, writePos, n);
                    window.writePos += n;
                } else {
                    // overlapping match, copy byte by byte
                    for (int k = 0; k < n; k++) {
                        window.buffer[window.writePos++] = window.buffer[source + k];
                    }
                }
            } else {
                // match wraps around the ring buffer
                for (int k = 0; k < n; k++) {
                    // Both indexes are masked at each step, so either may wrap on its own.
                    int pos = window.writePos;
                    window.buffer[pos] = window.buffer[source];
                    window.writePos = pos + 1 & window.mask;
                    source = source + 1 & window.mask;
                }
            }
            // After the copy, the next symbol is a literal/length again.
            free -= copyLength;
            step = STATE_READ_LEN;
        }
        return true;
    }
}
