/*
 * Adapts a javax.crypto.Mac to the BlockCipher interface. init keys it, update feeds it data,
 * digest finishes and keeps the result in output, and reset clears the data fed so far. init must
 * come before update.
 */
package app.text;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** A MAC of the platform (javax.crypto.Mac) by its algorithm name. */
public class HmacDigester extends BlockCipher {
    public Mac mac;

    public HmacDigester(String name) {
        try {
            mac = Mac.getInstance(name);
        } catch (Exception e) {
            throw new CryptoException(CodedException.messageOf(e));
        }
        // outputBits comes from the MAC length in bytes; for example, 32 bytes for HmacSHA256
        // gives 256.
        outputBits = mac.getMacLength() * 8;
    }

    @Override
    public void init(byte[] key) {
        try {
            // HMAC takes an empty key (Bytes.pbkdf2's empty password), which SecretKeySpec refuses
            mac.init(new SecretKeySpec(new byte[1], mac.getAlgorithm()) {
                @Override
                public byte[] getEncoded() {
                    // The one-byte array only satisfies the constructor; the MAC takes its key
                    // bytes from getEncoded, which returns a copy of key.
                    return key.clone();
                }
            });
        } catch (Exception e) {
            throw new CryptoException(CodedException.messageOf(e));
        }
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        mac.update(input, offset, length);
    }

    @Override
    public byte[] digest() {
        output = mac.doFinal();
        return output;
    }

    @Override
    public void reset() {
        mac.reset();
    }
}
