/*
 * Adapts a point and its curve parameters to java.security's ECPublicKey, so library code reads
 * them through getW and getParams. curveOid is stored but not read by these methods, and
 * getAlgorithm returns CertificateChain.LEVEL_TOKEN_C.
 */
package app.text;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * An EC public point (x, y) on the curve of params, named by the curve's OID.
 */
public class EcPublicKey implements ECPublicKey {
    public ECPoint point;
    public ECParameterSpec params;
    public String curveOid;

    public EcPublicKey(BigInteger x, BigInteger y, ECParameterSpec params, String curveOid) {
        this.point = new ECPoint(x, y);
        this.params = params;
        this.curveOid = curveOid;
    }

    public ECPoint getW() { return point; }
    public ECParameterSpec getParams() { return params; }
    public String getAlgorithm() { return nts.CertificateChain.LEVEL_TOKEN_C; }
    public String getFormat() { return ""; }
    public byte[] getEncoded() { return null; }
}
