/*
 * Implements the JDK ECPrivateKey interface over values supplied to the constructor. getEncoded
 * builds a KeyPayload typed by curveOid, fills its three byte fields from privateScalar, secret
 * and s, and encodes it with KeyInfoBuilder. getS returns privateScalar, and getFormat returns an
 * empty string.
 */
package app.text;

import nts.*;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

public class EcPrivateKeyImpl implements ECPrivateKey {
   public String curveOid;
   public BigInteger secret;
   public BigInteger privateScalar;
   public ECParameterSpec params;

   public BigInteger s;

   public EcPrivateKeyImpl(BigInteger privateScalar, BigInteger secret, BigInteger s, ECParameterSpec params, String curveOid) {
      this.privateScalar = privateScalar;
      this.secret = secret;
      this.s = s;
      this.params = params;
      this.curveOid = curveOid;
   }

   public String getAlgorithm() {
      return CertificateChain.LEVEL_TOKEN_C;
   }

   public byte[] getEncoded() {
      KeyInfoBuilder builder = new KeyInfoBuilder();
      builder.payload = new KeyPayload();
      builder.payload.setTypeByName(this.curveOid);
      // BigInteger.toByteArray can be one byte longer than the field because of a sign byte, so
      // each value is passed to trimToLength with the payload's byte length.
      builder.payload.privateScalar = KeyPayload.trimToLength(this.privateScalar.toByteArray(), builder.payload.getByteLength());
      builder.payload.publicX = KeyPayload.trimToLength(this.secret.toByteArray(), builder.payload.getByteLength());
      builder.payload.publicY = KeyPayload.trimToLength(this.s.toByteArray(), builder.payload.getByteLength());
      return builder.encode();
   }

   public ECParameterSpec getParams() {
      return this.params;
   }

   public BigInteger getS() {
      return this.privateScalar;
   }

   public String getFormat() {
      return "";
   }
}
