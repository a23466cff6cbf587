/*
 * The key bytes are loaded into four words once. Each nextKeyBlock transforms pending in place
 * using the stored rounds and variant.
 */
package app.text;

/** XTEA on the KeystreamCipher side (CipherParams2): every mode uses the forward cipher. */
public class BlockCipherInstance extends KeystreamCipher {
    /**
     * TeaCipher2.loadWords fills this in the constructor.
     */
    public int[] key = new int[4];
    public int rounds;
    public int variant;

    public BlockCipherInstance(byte[] keyData, byte[] iv, int mode, int padding, int rounds, int variant, int bitLength) {
        super(iv, 8, 8, mode, padding, bitLength);
        TeaCipher2.loadWords(keyData, key);
        this.rounds = rounds;
        this.variant = variant;
        ivSet = true;
    }

    @Override
    public void nextKeyBlock() {
        TeaCipher2.transform(pending, key, rounds, variant);
    }
}
