/*
 * The constructor keys the engine once for encryption and marks the IV as set. Each nextKeyBlock
 * encrypts pending in place, so the output overwrites the input.
 */
package app.text;

import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * RC2 (RFC 2268) on the KeystreamCipher side (BlockCipherSpec2): every mode uses the forward
 * cipher. The effective key length is the key's; the cipher is Bouncy Castle's RC2Engine.
 */
public class BlockCipherEncryptState extends KeystreamCipher {
    public RC2Engine engine = new RC2Engine();

    public BlockCipherEncryptState(byte[] key, byte[] iv, int mode, int padding, int bitLength) {
        super(iv, 8, 8, mode, padding, bitLength);
        engine.init(true, new RC2Parameters(key));
        ivSet = true;
    }

    @Override
    public void nextKeyBlock() {
        engine.processBlock(pending, 0, pending, 0);
    }
}
