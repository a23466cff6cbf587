/*
 * The engine is keyed once in the constructor, with its direction fixed by mode, and the IV is
 * marked as set from the start. nextBlock runs the engine over pending in place.
 */
package app.text;

import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * RC2 on the BlockFeedbackMode side (BlockCipherSpec2): modes 3, 4 and 6 use the forward cipher,
 * the others decrypt in place.
 */
public class BlockCipherState extends BlockFeedbackMode {
    public RC2Engine engine = new RC2Engine();

    public BlockCipherState(byte[] key, byte[] iv, int mode, int padding, int bitLength) {
        super(iv, 8, 8, mode, padding, bitLength);
        engine.init(mode == 4 || mode == 3 || mode == 6, new RC2Parameters(key));
        ivSet = true;
    }

    @Override
    public void nextBlock() {
        engine.processBlock(pending, 0, pending, 0);
    }
}
