/*
 * Subclasses supply init and the three-argument doFinal. The one-argument form hands over the
 * whole array.
 */
package app.text;

/**
 * Base of the keyed digests (MACs): a StreamWriter that takes its key through init; doFinal gives
 * the tag, also kept in output.
 */
public abstract class BlockCipher extends StreamWriter {
    /** Sets the key and starts a new message. */
    public abstract void init(byte[] key);

    public byte[] doFinal(byte[] input) {
        return doFinal(input, 0, input.length);
    }
}
