package app.text;

import java.security.MessageDigest;

/** A digest of the platform (java.security.MessageDigest) by algorithm and provider name. */
public class CipherStream extends StreamWriter {
    public MessageDigest md;

    public CipherStream(String name, String provider) {
        try {
            md = Codec.isNullOrEmpty(provider) ? MessageDigest.getInstance(name) : MessageDigest.getInstance(name, provider);
        } catch (Exception e) {
            throw new CryptoException(CodedException.messageOf(e));
        }
        outputBits = md.getDigestLength() * 8;
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        md.update(input, offset, length);
    }

    @Override
    public byte[] digest() {
        output = md.digest();
        return output;
    }

    @Override
    public void reset() {
        md.reset();
    }
}
