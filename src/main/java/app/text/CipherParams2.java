package app.text;

import nts.*;

public class CipherParams2 extends BaseCipher2 {
    public int nonceLength = 0;
    public int initialCounter = 0;

    public CipherParams2() {
        this.keySizes = new KeySizeRange[]{new KeySizeRange(128, 128, 0)};
        this.blockSizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};

        this.nonceLength = 64;
        this.nonceBits = 64;
        this.counterBits = 64;
        this.keyBits = 128;
        this.lanes = 1;
        this.rounds = 1;
    }

    @Override
    public void initNonce() {
        setNonce(Bytes.randomBytes(this.nonceBits / 8));
    }

    @Override
    public Transformer createEncryptor(byte[] key, byte[] iv) {
        return new BlockCipherInstance(key, iv, this.lanes, this.rounds, this.nonceLength, this.initialCounter, this.counterBits);
    }

    @Override
    public void initKey() {
        setKey(Bytes.randomBytes(this.keyBits / 8));
    }

    @Override
    public Transformer createStreamCipher(byte[] key, byte[] iv) {
        return new StreamCipherInstance(key, iv, this.lanes, this.rounds, this.nonceLength, this.initialCounter, this.counterBits);
    }
}
