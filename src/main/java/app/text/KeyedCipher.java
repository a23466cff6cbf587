/*
 * Supplies a block-cipher key schedule to KeystreamCipher: the constructor expands the key once,
 * and each nextKeyBlock call encrypts the pending block in place with it.
 */
package app.text;

public class KeyedCipher extends KeystreamCipher {
    public int[] keySchedule = new int[64];

    public int rounds = 10;

    public KeyedCipher(
        byte[] key,
        byte[] iv,
        int mode,
        int cipherMode,
        int padding) {
        super(iv, 128 / 8, 16, mode, cipherMode, padding);
        this.keySchedule = new int[64];
        this.rounds = 10;
        // expandKey fills keySchedule and returns the round count, which replaces the default of
        // 10.
        this.rounds =
            AesCipher.expandKey(key,
                0,
                key.length,
                this.keySchedule,
                new int[64]);
        this.ivSet = true;
    }

    @Override
    public void nextKeyBlock() {
        // The block in pending is encrypted in place and becomes the next key block.
        AesCipher.encryptBlock(this.pending, this.keySchedule, this.rounds);
    }
}
