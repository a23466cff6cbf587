/*
 * Block feedback mode whose blocks come from a Salsa20Engine keyed in the constructor; each
 * nextBlock call hands the pending buffer to that engine.
 */
package app.text;

/*************************************************************************
 * Block feedback mode whose blocks are produced by a keyed engine.
 */
public class KeyedBlockCipher extends BlockFeedbackMode
{
    public Salsa20Engine engine;

    public KeyedBlockCipher(byte[] key, byte[] iv, int opMode, int padscheme,
            long utilityFactor, int baseKeyGen, int streamBufferSize)
    {
        super(iv, 64, 64, opMode, padscheme, 64);

        this.engine = new Salsa20Engine();
        // The engine is keyed with the same iv given to the superclass.
        this.engine.initialize(key, iv, utilityFactor, baseKeyGen, streamBufferSize);
        this.finished = true;
        this.ivSet = true;
    }

    @Override
    public void nextBlock()
    {
        // Runs for each block on whatever the superclass left in pending.
        engine.process(pending);
    }
}
