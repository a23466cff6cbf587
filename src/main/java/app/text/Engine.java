package app.text;

/**
 * CodecStream2's key engine: EdDsaSigner for the Edwards and Montgomery key types (3 to 6),
 * the engine the name gave (an AsymmetricCrypto) for the others. mode is the key type.
 */
public class Engine {
    public final Object source;
    public Object impl;
    public int mode;
    public boolean decode;
    public boolean strict;
    public boolean flag;

    public Engine(Object source) {
        this.source = source;
        this.impl = source;
    }

    private boolean edwards() {
        return mode >= 3 && mode <= 6;
    }

    /** Drops the key: a fresh signer for the Edwards types, the named engine otherwise. */
    public void reset() {
        impl = source;
        if (edwards())
            prepare();
    }

    /** Makes impl an EdDsaSigner of the current type, keeping one that is already there. */
    public void prepare() {
        if (!(impl instanceof EdDsaSigner)) {
            EdDsaSigner signer = new EdDsaSigner();
            signer.setKeyType(mode);
            signer.strictCanonical = strict;
            signer.prehashed = flag;
            impl = signer;
        }
    }

    public void init(KeyPayload payload) throws CodecException {
        if (edwards()) {
            prepare();
            ((EdDsaSigner) impl).setKey(payload);
        } else {
            ((AsymmetricCrypto) impl).importKeyChecked(payload);
        }
    }

    /** The prehashed variant: the engine takes a digest, not the whole message. */
    public boolean isReady() {
        return flag;
    }

    public int getMode() {
        return mode;
    }

    public void setDecode(boolean decode) {
        this.decode = decode;
    }

    public void setBlockSize(int type) {
        if (type != mode)
            impl = source;
        mode = type;
        if (edwards())
            prepare();
        else if (impl instanceof AsymmetricCrypto)
            ((AsymmetricCrypto) impl).curveId = type;
    }

    public void setKeySize(int type) {
        setBlockSize(type);
    }

    public void setStrictMode(boolean strict) {
        this.strict = strict;
        if (impl instanceof EdDsaSigner)
            ((EdDsaSigner) impl).strictCanonical = strict;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
        if (impl instanceof EdDsaSigner)
            ((EdDsaSigner) impl).prehashed = flag;
    }

    /** A new key pair of the current type (withPrivate: with its private part). */
    public KeyPayload generateKey(boolean withPrivate) throws CodecException {
        if (edwards()) {
            prepare();
            return ((EdDsaSigner) impl).getKeyPair(withPrivate);
        }
        return (KeyPayload) ((AsymmetricCrypto) impl).generateKey(withPrivate);
    }

    public KeyPayload exportPayload(boolean withPrivate) throws CodecException {
        return generateKey(withPrivate);
    }

    /** Checks a signature over a digest (the prehashed message for the Edwards types). */
    public boolean process(byte[] digest, byte[] signature) throws CodecException {
        if (edwards()) {
            prepare();
            return ((EdDsaSigner) impl).verify(digest, signature);
        }
        return ((AsymmetricCrypto) impl).verifyDigest(digest, "", signature, false);
    }

    /** ECDH-ES: the agreed secret through the key derivation over the five inputs. */
    public byte[] unwrapKey(KeyPayload peer, String digest, byte[] a, byte[] b, byte[] c, byte[] d, byte[] e)
            throws CodecException {
        return ((AsymmetricCrypto) source).deriveHybridSecret(peer, digest, a, b, c, d, e);
    }

    public byte[] unwrapKeyMode(KeyPayload peer, int mode, byte[] nonce, byte[] cipherText, byte[] ad)
            throws CodecException {
        return ((AsymmetricCrypto) source).deriveWithCipher(peer, mode, nonce, cipherText, ad);
    }
}
