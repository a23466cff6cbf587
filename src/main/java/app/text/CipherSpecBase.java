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

    /** The expected tag, for decryption; the additional data, for both directions. */
    public byte[] checksum;
    public byte[] header = new byte[0];

    public void setHeader(byte[] aad) {
        this.header = aad == null ? new byte[0] : aad;
    }

    /** Takes the nonce; false when its size is not the spec's. */
    public boolean processInput(byte[] nonce) {
        if (ivBits > 0 && nonce.length * 8 != ivBits)
            return false;
        setIv(nonce);
        return true;
    }

    /** An encryptor over the spec's key, nonce and additional data. */
    public Transformer createEncryptor() {
        return newEngine(key, iv, header);
    }

    /** A decryptor over the spec's key, nonce, additional data and expected tag. */
    public Transformer createDecryptor() {
        return newEngineWithAad(key, iv, header, checksum);
    }

    @Override
    public Transformer createEncryptor(byte[] key, byte[] iv) {
        return newEngine(key, iv, new byte[0]);
    }

    @Override
    public Transformer createDecryptor(byte[] key, byte[] iv) {
        return newEngineWithAad(key, iv, new byte[0], null);
    }
}
