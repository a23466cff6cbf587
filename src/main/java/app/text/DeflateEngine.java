/*
 * Input goes into a 64 KiB buffer through feed, which tallies all but the last MAX_MATCH bytes so
 * every match search still sees full lookahead; when the buffer fills, its upper half slides down.
 * deflate is driven by DeflateState's phase: finish or flush also tallies the tail, writes the
 * pending block and drains. Compressed bits build up in state.bitBuffer and leave only through
 * drain into output.
 */
package app.text;

import java.io.IOException;

/**
 * LZ77 matcher over a 32 KiB sliding window (hash chains of 3-byte prefixes, greedy longest match)
 * that tallies literals and matches into DeflaterHuffman blocks and drains the block bits to output.
 */
public class DeflateEngine {
    static final int WSIZE = 32768, WMASK = WSIZE - 1, MAX_MATCH = 258, MIN_MATCH = 3;
    /**
     * MAX_DIST is 32768 - 258 - 3 - 1 = 32506, the farthest back a match may start; MAX_CHAIN caps
     * the candidates tried per position.
     */
    static final int MAX_DIST = WSIZE - MAX_MATCH - MIN_MATCH - 1, MAX_CHAIN = 128;
    public DeflateState state = new DeflateState();
    public DeflaterHuffman huffman = new DeflaterHuffman();
    /** Scratch for moving bits to output. */
    public byte[] buffer = new byte[16384];
    public BufferedOutput output;
    public byte[] window = new byte[2 * WSIZE];
    /**
     * head maps a 3-byte hash to the latest position having it, and prev links each position (mod
     * WSIZE) to the previous one with the same hash; -1 ends a chain.
     */
    public int[] head = new int[WSIZE];
    public int[] prev = new int[WSIZE];
    public int strStart = 0, windowEnd = 0;

    public DeflateEngine(BufferedOutput output) {
        this.output = output;
        java.util.Arrays.fill(head, -1);
    }

    public void feed(byte[] data, int offset, int length) throws IOException {
        // New input puts the engine back to running, so an earlier flush or finish no longer
        // counts as done.
        state.phase = 0;
        state.drained = false;
        while (length > 0) {
            if (windowEnd == window.length) {
                compress(false);
                slide();
            }
            int n = Math.min(length, window.length - windowEnd);
            System.arraycopy(data, offset, window, windowEnd, n);
            windowEnd += n;
            offset += n;
            length -= n;
        }
        compress(false);
    }

    /** One step of the current phase; returns the bytes written to output. */
    public int deflate() throws IOException {
        if (state.phase == 1 || state.phase == 3) {
            compress(true);
            if (state.phase == 1) {
                // Finish writes the last block with the final flag set, then flushes the leftover
                // bits before moving to phase 2.
                huffman.flushBlock(state.bitBuffer, true);
                huffman.reset();
                state.bitBuffer.flushBits();
                state.phase = 2;
            } else if (huffman.bufPos > 0) {
                huffman.flushBlock(state.bitBuffer, false);
                huffman.reset();
            }
            state.drained = true;
        }
        return drain();
    }

    public void writeValue(int value) throws IOException {
        output.writeByte(value);
        output.writeByte(value >> 8);
    }

    public int drain() throws IOException {
        int total = 0;
        while (!state.bitBuffer.isEmpty()) {
            int n = state.bitBuffer.read(buffer, 0, buffer.length);
            output.writeBytes(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /** Tallies the window up to MAX_MATCH bytes before its end, or to the end when all is set. */
    public void compress(boolean all) throws IOException {
        // Without all, stopping MAX_MATCH bytes short keeps lookahead complete, because later
        // input could still extend a match.
        while (windowEnd - strStart >= (all ? 1 : MAX_MATCH)) {
            int lookahead = Math.min(MAX_MATCH, windowEnd - strStart);
            int bestLen = 0, bestDist = 0;
            if (lookahead >= MIN_MATCH) {
                int chain = MAX_CHAIN;
                // Walks the hash chain from the newest candidate and stops at an empty link, at a
                // candidate too far back, or after 128 tries; a match covering the whole lookahead
                // ends the search early.
                for (int cur = head[hash(strStart)]; cur >= 0 && strStart - cur <= MAX_DIST && chain-- > 0; cur = prev[cur & WMASK]) {
                    int len = 0;
                    while (len < lookahead && window[cur + len] == window[strStart + len])
                        len++;
                    if (len > bestLen) {
                        bestLen = len;
                        bestDist = strStart - cur;
                        if (len == lookahead)
                            break;
                    }
                }
            }
            boolean full;
            int advance;
            if (bestLen >= MIN_MATCH) {
                full = huffman.tallyDist(bestLen, bestDist);
                advance = bestLen;
            } else {
                full = huffman.tallyLiteral(window[strStart] & 0xFF);
                advance = 1;
            }
            for (; advance > 0; advance--, strStart++) {
                // Every position passed over, including those inside a match, joins its hash
                // chain, but only when three bytes exist to hash.
                if (strStart + MIN_MATCH <= windowEnd) {
                    int h = hash(strStart);
                    prev[strStart & WMASK] = head[h];
                    head[h] = strStart;
                }
            }
            // A full tally buffer is emitted at once as a non-final block and drained, which keeps
            // both buffers bounded.
            if (full) {
                huffman.flushBlock(state.bitBuffer, false);
                huffman.reset();
                drain();
            }
        }
    }

    public final int hash(int pos) {
        // Three bytes, shifted by 10, 5 and 0 and masked to 15 bits, index head.
        return ((window[pos] & 0xFF) << 10 ^ (window[pos + 1] & 0xFF) << 5 ^ (window[pos + 2] & 0xFF)) & WMASK;
    }

    /** Moves the upper half of the window down once the lower half is out of reach. */
    public void slide() {
        System.arraycopy(window, WSIZE, window, 0, WSIZE);
        strStart -= WSIZE;
        windowEnd -= WSIZE;
        for (int i = 0; i < WSIZE; i++) {
            // Positions in the dropped lower half become -1, which cuts chains there; e.g. 40000
            // becomes 7232 and 1000 becomes -1.
            head[i] = head[i] >= WSIZE ? head[i] - WSIZE : -1;
            prev[i] = prev[i] >= WSIZE ? prev[i] - WSIZE : -1;
        }
    }
}
