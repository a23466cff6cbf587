/*
 * The constructor passes the IV and sizes to BlockFeedbackMode, keys the engine once and marks the
 * IV as set. nextBlock then runs the engine over pending in place.
 */
package app.text;

import org.bouncycastle.crypto.engines.CAST5Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * CAST-128 on the BlockFeedbackMode side (CipherSpec64): modes 3, 4 and 6 use the forward cipher,
 * the others decrypt in place. The cipher is Bouncy Castle's CAST5Engine.
 */
public class BlockCipher3 extends BlockFeedbackMode {
    public CAST5Engine engine = new CAST5Engine();

    public BlockCipher3(byte[] key, byte[] iv, int mode, int padding, int bitLength) {
        super(iv, 8, 8, mode, padding, bitLength);
        engine.init(mode == 4 || mode == 3 || mode == 6, new KeyParameter(key));
        ivSet = true;
    }

    @Override
    public void nextBlock() {
        engine.processBlock(pending, 0, pending, 0);
    }
}
