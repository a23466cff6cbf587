/*
 * Runs one AES block at a time over pending for BlockFeedbackMode. The forward or inverse cipher
 * is picked by mode, and both key schedules are expanded once in the constructor.
 */
package app.text;

/**
 * AES on the BlockFeedbackMode side (Aes256Spec): modes 3, 4 and 6 use the forward cipher, the
 * others decrypt in place.
 */
public class CbcTransform extends BlockFeedbackMode {
    public int[] encKeys = new int[64];
    public int[] decKeys = new int[64];
    public int rounds;

    public CbcTransform(byte[] key, byte[] iv, int mode, int padding, int bitLength) {
        super(iv, 16, 16, mode, padding, bitLength);
        // expandKey fills both schedules and returns the round count that encryptBlock and
        // decryptBlock need.
        rounds = AesCipher.expandKey(key, 0, key.length, encKeys, decKeys);
        // The IV has already gone to the super constructor, so the mode counts as set up.
        ivSet = true;
    }

    @Override
    public void nextBlock() {
        if (mode == 4 || mode == 3 || mode == 6) {
            AesCipher.encryptBlock(pending, encKeys, rounds);
        } else {
            AesCipher.decryptBlock(pending, decKeys, rounds);
        }
    }
}
