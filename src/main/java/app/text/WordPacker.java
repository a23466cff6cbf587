package app.text;

/** Big-endian conversion between a block of bytes and its 32-bit words (ScratchBlock). */
public final class WordPacker {
    private WordPacker() {
    }

    /** Writes the words into the first 4 * words.length bytes of block. */
    public static void packWords(byte[] block, int[] words) {
        for (int i = 0; i < words.length; i++) {
            block[4 * i] = (byte) (words[i] >>> 24);
            block[4 * i + 1] = (byte) (words[i] >>> 16);
            block[4 * i + 2] = (byte) (words[i] >>> 8);
            block[4 * i + 3] = (byte) words[i];
        }
    }

    /** Reads words.length words from the start of bytes. */
    public static void unpackWords(byte[] bytes, int[] words) {
        for (int i = 0; i < words.length; i++) {
            words[i] = (bytes[4 * i] & 0xff) << 24 | (bytes[4 * i + 1] & 0xff) << 16
                    | (bytes[4 * i + 2] & 0xff) << 8 | bytes[4 * i + 3] & 0xff;
        }
    }
}
