/*
 * Configures a cipher with a fixed 128-bit key and a 64-bit block, IV and nonce. It builds a
 * BlockCipherInstance for encryption and a StreamCipherInstance for decryption from the same key,
 * IV and settings.
 */
package app.text;

import nts.*;

public class CipherParams2 extends BaseCipher2 {
    public int nonceLength = 0;
    public int initialCounter = 0;

    public CipherParams2() {
        this.keySizes = new KeySizeRange[]{new KeySizeRange(128, 128, 0)};
        this.blockSizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};

        this.nonceLength = 64;
        this.ivBits = 64;
        this.blockBits = 64;
        this.keyBits = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public void generateIv() {
        // 64 IV bits divided by 8 gives 8 random bytes.
        setIv(Bytes.randomBytes(this.ivBits / 8));
    }

    @Override
    public Transformer createEncryptor(byte[] key, byte[] iv) {
        return new BlockCipherInstance(key, iv, this.mode, this.padding, this.nonceLength, this.initialCounter, this.blockBits);
    }

    @Override
    public void generateKey() {
        // 128 key bits divided by 8 gives a 16-byte random key.
        setKey(Bytes.randomBytes(this.keyBits / 8));
    }

    @Override
    public Transformer createDecryptor(byte[] key, byte[] iv) {
        return new StreamCipherInstance(key, iv, this.mode, this.padding, this.nonceLength, this.initialCounter, this.blockBits);
    }
}
