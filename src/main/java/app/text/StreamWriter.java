/*
 * Abstract digest with a fixed call pattern: update adds bytes, digest finishes and reset starts
 * over. The many named entry points all route to doFinal or hash, so a subclass implements only
 * the three abstract methods.
 */
package app.text;

/**
 * Base of the message digests (and of the MACs, see BlockCipher): input goes in through update, the
 * hash value comes out of digest. outputBits is the size of the hash value and output holds the last
 * one computed.
 */
public abstract class StreamWriter {
    /**
     * Each holds OpaqueText's token for its label with zero arguments.
     */
    public static final String ALIAS_ONE = OpaqueText.token("StreamWriter.ALIAS_ONE", 0, 0, 0);
    public static final String ALIAS_TWO = OpaqueText.token("StreamWriter.ALIAS_TWO", 0, 0, 0);

    public int outputBits;
    public byte[] output;

    public abstract void update(byte[] input, int offset, int length);

    public abstract byte[] digest();

    public abstract void reset();

    /** Adds the range, finishes the hash and keeps it in output. */
    public byte[] doFinal(byte[] input, int offset, int length) {
        // output is assigned only here in this class, so it holds the latest result of doFinal or
        // of any call routed through it.
        update(input, offset, length);
        output = digest();
        return output;
    }

    public byte[] finish(byte[] input, int offset, int length) {
        return doFinal(input, offset, length);
    }

    public byte[] process(byte[] input, int offset, int length) {
        return doFinal(input, offset, length);
    }

    /**
     * Adds data without finishing, so output keeps its earlier value.
     */
    public void processPartial(byte[] input, int offset, int length) {
        update(input, offset, length);
    }

    /** Adds the range and copies it to copy at copyOffset. */
    public void updatePrefix(byte[] input, int offset, int length, byte[] copy, int copyOffset) {
        update(input, offset, length);
        // update runs first, so the hash sees the original bytes before any are copied.
        System.arraycopy(input, offset, copy, copyOffset, length);
    }

    /** The hash of the range alone: starts over, then finishes. */
    public byte[] hash(byte[] input, int offset, int length) {
        // reset first discards any pending input, so earlier partial updates do not enter this
        // hash.
        reset();
        return doFinal(input, offset, length);
    }

    public byte[] hash(byte[] input) {
        // A null input throws a NullPointerException on input.length.
        return hash(input, 0, input.length);
    }

    public byte[] computeHash(byte[] input, int offset, int length) {
        return hash(input, offset, length);
    }

    public byte[] computeHashOf(byte[] input) {
        return hash(input);
    }

    public byte[] digestOf(byte[] input) {
        return hash(input);
    }
}
