/*
 * Feeds a block feedback mode with keystream. The constructor sets up the cipher and marks the
 * inherited finished and ivSet flags. nextBlock XORs the pending buffer in place and advances the
 * cipher position modulo 64.
 */
package app.text;

public class KeystreamInput extends BlockFeedbackMode {
    public KeystreamCipher2 cipher;

    public KeystreamInput(byte[] key, byte[] iv, int origBufferLen, int bufferLen, long counter) {
        super(iv, 64, 64, origBufferLen, bufferLen, 64);
        cipher = new KeystreamCipher2();
        cipher.initialize(key,iv,counter);
        this.finished = true;
        this.ivSet = true;
    }

    @Override
    public void nextBlock() throws CryptoException {
        KeystreamCipher2.generateKeystream(this.pending, cipher.state,cipher.workState,cipher.keyStream,cipher.position);
        KeystreamCipher2 c = cipher;
        c.position = (c.position + this.pending.length)%64;
    }
}
