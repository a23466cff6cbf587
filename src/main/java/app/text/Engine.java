/*
 * Routes key operations to whichever engine is current. impl starts as source, but Edwards key
 * types (3 to 6) and prepare switch it to a fresh EdDsaSigner, which carries the stored mode,
 * strict and flag values. Every call then dispatches on impl's runtime type. The two unwrap
 * methods always use source as an AsymmetricCrypto.
 */
package app.text;

/**
 * CodecStream2's key engine over the engine its name gave: the library's EdDsaSigner (ECDSA over
 * the Weierstrass curves, EdDSA and XDH over the Edwards and Montgomery ones) or, in alternate
 * mode, the platform's AsymmetricCrypto, which leaves the Edwards types (3 to 6) to an
 * EdDsaSigner. mode is the key type.
 */
public class Engine {
    public final Object source;
    /**
     * The engine in use; it is either an EdDsaSigner or an AsymmetricCrypto, and every cast below
     * relies on that.
     */
    public Object impl;
    public int mode;
    public boolean decode;
    /**
     * The strict and flag values are kept here as well, so that a signer made later picks them up.
     */
    public boolean strict;
    public boolean flag;

    public Engine(Object source) {
        this.source = source;
        this.impl = source;
    }

    private boolean edwards() {
        return mode >= 3 && mode <= 6;
    }

    /**
     * Copies the current mode, strict and flag into the new signer, so values set earlier survive
     * a switch of engine.
     */
    private EdDsaSigner newSigner() {
        EdDsaSigner signer = new EdDsaSigner();
        signer.setKeyType(mode);
        signer.strictCanonical = strict;
        signer.prehashed = flag;
        return signer;
    }

    /** Drops the key: a fresh signer, or the platform engine without keys. */
    public void reset() {
        // A signer source, or an Edwards type, always gets a new signer. Otherwise impl returns to
        // source, even if prepare had swapped a signer in, and both of its keys are cleared.
        if (source instanceof EdDsaSigner || edwards()) {
            impl = newSigner();
        } else {
            impl = source;
            ((AsymmetricCrypto) impl).privateKey = null;
            ((AsymmetricCrypto) impl).publicKey = null;
        }
    }

    /** Makes impl an EdDsaSigner of the current type, keeping one that is already there. */
    public void prepare() {
        if (!(impl instanceof EdDsaSigner))
            impl = newSigner();
    }

    public void init(KeyPayload payload) throws CodecException {
        // The key goes to whichever engine is current, so prepare or setBlockSize must run first
        // if a signer is wanted.
        if (impl instanceof EdDsaSigner)
            ((EdDsaSigner) impl).setKey(payload);
        else
            ((AsymmetricCrypto) impl).importKeyChecked(payload);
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

    /** Sets the key type; an Edwards type needs an EdDsaSigner. */
    public void setBlockSize(int type) {
        // The mode is stored before prepare runs, so a new signer is made for the new type.
        // Example: type 4 on a platform engine makes impl a type-4 EdDsaSigner. A later
        // non-Edwards type keeps that signer until reset.
        mode = type;
        if (edwards())
            prepare();
        if (impl instanceof EdDsaSigner)
            ((EdDsaSigner) impl).setKeyType(type);
        else
            ((AsymmetricCrypto) impl).curveId = type;
    }

    /**
     * Does the same as setBlockSize.
     */
    public void setKeySize(int type) {
        setBlockSize(type);
    }

    public void setStrictMode(boolean strict) {
        this.strict = strict;
        // Only a current signer is updated now; otherwise the stored value waits for the next
        // newSigner.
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
        // Gives the same result as exportPayload.
        return exportPayload(withPrivate);
    }

    /** The key the engine holds (a pair is made first when it holds none). */
    public KeyPayload exportPayload(boolean withPrivate) throws CodecException {
        if (impl instanceof EdDsaSigner)
            return ((EdDsaSigner) impl).getKeyPair(withPrivate);
        return (KeyPayload) ((AsymmetricCrypto) impl).generateKey(withPrivate);
    }

    /** Checks a signature over a digest (ECDSA; the prehashed Edwards variants). */
    public boolean process(byte[] digest, byte[] signature) throws CodecException {
        if (impl instanceof EdDsaSigner)
            return ((EdDsaSigner) impl).verifyTwoScalar(digest, signature);
        return ((AsymmetricCrypto) impl).verifyDigest(digest, "", signature, false);
    }

    /** ECDH-ES: the agreed secret through the key derivation over the five inputs. */
    public byte[] unwrapKey(KeyPayload peer, String digest, byte[] a, byte[] b, byte[] c, byte[] d, byte[] e)
            throws CodecException {
        // source must be an AsymmetricCrypto, or the cast throws ClassCastException; impl is
        // ignored here.
        return ((AsymmetricCrypto) source).deriveHybridSecret(peer, digest, a, b, c, d, e);
    }

    public byte[] unwrapKeyMode(KeyPayload peer, int mode, byte[] nonce, byte[] cipherText, byte[] ad)
            throws CodecException {
        return ((AsymmetricCrypto) source).deriveWithCipher(peer, mode, nonce, cipherText, ad);
    }
}
