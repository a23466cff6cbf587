package app.text;

import nts.*;

/**
 * Base of the symmetric algorithm specs that EngineFactory.openWriter returns: the allowed and
 * chosen sizes in bits, mode and padding codes, the key and IV, and the two engine factories
 * (encryptor: a KeystreamCipher, decryptor: a BlockFeedbackMode).
 */
public abstract class CipherEngine2 {
    public KeySizeRange[] keySizes;
    public KeySizeRange[] blockSizes;
    public KeySizeRange[] macSizes;
    public int keyBits;
    public int blockBits;
    public int ivBits;
    public int macBits;
    public int mode;
    public int padding;
    public byte[] key;
    public byte[] iv;
    public int feedbackBits;

    public void setKey(byte[] key) {
        this.key = (byte[]) key.clone();
    }

    public void setIv(byte[] iv) {
        this.iv = (byte[]) iv.clone();
    }

    public void setKeyBits(int bits) {
        this.keyBits = bits;
    }

    public void generateKey() {
        setKey(Bytes.randomBytes(keyBits / 8));
    }

    public void generateIv() {
        setIv(Bytes.randomBytes(ivBits / 8));
    }

    /** The block size in bits (DeflateStream's window). */
    public void setWindow(int bits) {
        this.blockBits = bits;
    }

    /** The feedback size in bits of the CFB and OFB modes (DeflateStream's option). */
    public void setOption(int bits) {
        this.feedbackBits = bits;
    }

    public abstract Transformer createEncryptor(byte[] key, byte[] iv);

    /** The encryptor for the stored key and IV. */
    public Transformer createEncryptor() {
        return createEncryptor(key, iv);
    }

    /** The decryptor for the stored key and IV. */
    public Transformer createDecryptor() {
        return createDecryptor(key, iv);
    }

    public abstract Transformer createDecryptor(byte[] key, byte[] iv);
}
