/*
 * Stateless helpers that hand straight to Bouncy Castle's Pack, always starting at offset 0.
 */
package app.text;

import org.bouncycastle.util.Pack;

/** Big-endian conversion between a block of bytes and its 32-bit words (ScratchBlock). */
public final class WordPacker {
    private WordPacker() {
    }

    /** Writes the words into the first 4 * words.length bytes of block. */
    public static void packWords(byte[] block, int[] words) {
        // block needs at least 4 * words.length bytes, or the write runs past its end and throws.
        Pack.intToBigEndian(words, block, 0);
    }

    /** Reads words.length words from the start of bytes. */
    public static void unpackWords(byte[] bytes, int[] words) {
        // Each word takes four bytes, most significant first: 01 02 03 04 gives 0x01020304.
        Pack.bigEndianToInt(bytes, 0, words);
    }
}
