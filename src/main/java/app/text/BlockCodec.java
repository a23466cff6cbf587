/*
 * The key is kept in key and, when it has a modulus, is also imported into cipher. Whether the key
 * has a private exponent decides which way seal goes. reset clears both places.
 */
package app.text;

import java.math.BigInteger;

/**
 * CodecStream's RSA key operations over an AsymmetricCrypto: seal wraps a key under a public key
 * or unwraps it with a private one (OAEP when asked, else PKCS#1 v1.5); open checks a signature
 * over a digest.
 */
public class BlockCodec {
    public AsymmetricCrypto cipher;
    public int bufferSize;
    public EcPrivateKeyData key;

    public BlockCodec(Object engine, int bufferSize) {
        this.cipher = (AsymmetricCrypto) engine;
        this.bufferSize = bufferSize;
    }

    public void reset() {
        key = null;
        cipher.privateKey = null;
        cipher.publicKey = null;
    }

    public void setKey(EcPrivateKeyData key) throws CodecException {
        this.key = key;
        // A key without a modulus is stored but not imported, and getBlockSize then keeps
        // returning the initial size.
        if (key.modulus != null && key.modulus.length > 0)
            cipher.importKeyChecked(key);
    }

    /** The modulus size in bytes; the initial size while no key is set. */
    public int getBlockSize() {
        if (key == null || key.modulus == null || key.modulus.length == 0)
            return bufferSize;
        // The modulus is read as unsigned, so a leading zero byte does not count: both 2048 and
        // 2047 bits give 256 bytes.
        return (new BigInteger(1, key.modulus).bitLength() + 7) / 8;
    }

    public byte[] seal(byte[] data, boolean oaep, byte[] label, String digest, String mgf) throws CodecException {
        if (key != null && key.privateExponent != null && key.privateExponent.length > 0)
            return cipher.unwrapKey(data, oaep, label, digest, mgf);
        return cipher.wrapKey(data, oaep, label, digest, mgf);
    }

    public boolean open(byte[] digest, String hashName, byte[] signature, boolean pss, int saltLength,
            boolean withOid) throws CodecException {
        // PSS is refused with code 106 before the cipher is reached.
        if (pss)
            throw new CodecException(106, "RSASSA-PSS is checked over the message, not a digest");
        return cipher.verifyDigest(digest, hashName, signature, !withOid);
    }
}
