/*
 * The keystream state is keyed once in the constructor, and finished and ivSet start out true.
 * Each nextBlock XORs pending against hashState through CipherSpec2.xorWithStream.
 */
package app.text;

/** RC4 on the BlockFeedbackMode side (CipherSpec2): the keystream is XORed over the whole input. */
public class BlockCipherStream extends BlockFeedbackMode {
    public HashState hashState;

    public BlockCipherStream(byte[] key, byte[] iv, int mode, int padding) {
        super(iv, 8, 8, mode, padding, 8);
        hashState = new HashState();
        hashState.init(key);
        finished = true;
        ivSet = true;
    }

    @Override
    public void nextBlock() {
        CipherSpec2.xorWithStream(pending, hashState);
    }
}
