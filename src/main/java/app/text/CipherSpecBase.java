package app.text;

/**
 * Base of the authenticated (AEAD) specs: a tag size in bits, and engines made from key, nonce,
 * additional data and, for decryption, the expected tag.
 */
public abstract class CipherSpecBase extends CipherEngine2 {
    public int tagBits;

    public void setTagBits(int bits) {
        this.tagBits = bits;
    }

    public abstract ByteCodec newEngine(byte[] key, byte[] iv, byte[] aad);

    public abstract ByteCodec newEngineWithAad(byte[] key, byte[] iv, byte[] aad, byte[] tag);

    @Override
    public Transformer createEncryptor(byte[] key, byte[] iv) {
        return newEngine(key, iv, new byte[0]);
    }

    @Override
    public Transformer createDecryptor(byte[] key, byte[] iv) {
        return newEngineWithAad(key, iv, new byte[0], null);
    }
}
