/*
 * Keystream cipher whose key blocks come from TEA: the constructor loads the key bytes into four
 * words, and nextKeyBlock refills pending from them.
 */
package app.text;

/** TEA on the KeystreamCipher side (BlockCipherSpec): every mode uses the forward cipher. */
public class XteaDecryptor extends KeystreamCipher {
    public int[] key = new int[4];
    public int rounds;

    public XteaDecryptor(byte[] keyData, byte[] iv, int mode, int padding, int rounds, int bitLength) {
        super(iv, 8, 8, mode, padding, bitLength);
        TeaCipher.loadKey(keyData, key);
        this.rounds = rounds;
        ivSet = true;
    }

    @Override
    public void nextKeyBlock() {
        // pending is enciphered in place with the stored key and round count.
        TeaCipher.encipher(pending, key, rounds);
    }
}
