/*
 * Builds the private key from the unsigned big-endian scalar and the curve parameters for
 * payload.typeId, then returns its standard encoding. Any failure surfaces as a CodecException
 * carrying the original message.
 */
package app.text;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.ECPrivateKeySpec;

/**
 * Encodes the EC private key of payload (its curve type and the scalar in privateScalar) as a
 * PKCS#8 PrivateKeyInfo; the JDK's EC KeyFactory writes the DER.
 */
public class KeyInfoBuilder {
    public KeyPayload payload;

    public byte[] encode() {
        try {
            ECPrivateKeySpec spec = new ECPrivateKeySpec(new BigInteger(1, payload.privateScalar), EcCurveUtil.specFromCurveId(payload.typeId));
            return KeyFactory.getInstance("EC").generatePrivate(spec).getEncoded();
        } catch (Exception e) {
            throw new CodecException(e.getMessage());
        }
    }
}
