/*
 * Reads the nine INTEGER fields of an RSA private key in order, each through its own Dispatcher,
 * then the end of contents.
 */
package app.text;

/**
 * PKCS#1 RSAPrivateKey: SEQUENCE { version, modulus, publicExponent, privateExponent, prime1,
 * prime2, exponent1, exponent2, coefficient }, all INTEGER.
 */
public class RsaPrivateKeyStruct extends BerReader {
    public Dispatcher version = new Dispatcher();
    public Dispatcher modulus = new Dispatcher();
    public Dispatcher publicExponent = new Dispatcher();
    public Dispatcher privateExponent = new Dispatcher();
    public Dispatcher prime1 = new Dispatcher();
    public Dispatcher prime2 = new Dispatcher();
    public Dispatcher exponent1 = new Dispatcher();
    public Dispatcher exponent2 = new Dispatcher();
    public Dispatcher coefficient = new Dispatcher();

    public RsaPrivateKeyStruct() {
        expectedTag = 48;
    }

    @Override
    public int readContent(byte[] data, int pos) {
        // The array fixes the ASN.1 field order; a field that is not done returns its position at
        // once and leaves the later fields untouched.
        for (BerReader field : new BerReader[] {version, modulus, publicExponent, privateExponent, prime1, prime2,
                exponent1, exponent2, coefficient}) {
            pos = field.decode(data, pos);
            if (!field.done) {
                return pos;
            }
        }
        // Reached only when all nine fields are done.
        return readEndOfContents(data, pos);
    }
}
