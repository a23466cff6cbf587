/*
 * Holds elliptic-curve key parameters over prime fields and converts between small curve ids,
 * curve names and ECParameterSpec objects. curveIdFromSpec and specFromCurveId apply the same
 * id-to-index table in opposite directions, so the two must change together.
 */
package app.text;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class EcCurveUtil
  extends KeyParams
{
  public BigInteger primeValue;
  public BigInteger coefficientB;
  public BigInteger orderValue;
  public int curveId;
  
  public EcCurveUtil()
  {
    primeValue = null;
    coefficientB = null;
    orderValue = null;
    curveId = -1;
    
    keyIndex = 3;
  }
  
  /**
   * Despite the name, this returns BigInteger.toByteArray, which is two's complement, so a
   * positive value with its top bit set gains a leading zero byte; null yields null.
   */
  public static byte[] toUnsignedBytes(BigInteger value)
  {
    if (value == null) {
      return null;
    }
    return value.toByteArray();
  }
  
  public static int curveIdFromName(String name)
  {
    if (name == null) {
      return -1;
    }
    // Names are compared ignoring case, and null or any other name gives -1.
    if (name.equalsIgnoreCase(StringTable2.combineInts(20027, 8, 99))) {
      return 0;
    }
    if (name.equalsIgnoreCase(StringTable2.combineInts(20035, 8, 115))) {
      return 1;
    }
    if (name.equalsIgnoreCase(StringTable2.combineInts(20043, 8, 19))) {
      return 2;
    }
    return -1;
  }
  
  public static int curveIdFromSpec(ECParameterSpec spec)
  {
    if (spec == null) {
      return -1;
    }
    // The cast throws ClassCastException for a curve whose field is not ECFieldFp. CurveParams
    // gets every component plus the seed and reports its own index, which is mapped to an id;
    // index 14, for example, becomes id 10.
    ECFieldFp field = (ECFieldFp)spec.getCurve().getField();
    int i = new CurveParams(toUnsignedBytes(field.getP()), toUnsignedBytes(spec.getCurve().getA()), toUnsignedBytes(spec.getCurve().getB()), toUnsignedBytes(spec.getGenerator().getAffineX()), toUnsignedBytes(spec.getGenerator().getAffineY()), toUnsignedBytes(spec.getOrder()), spec.getCurve().getSeed()).findCurveId();
    if (i == 0) {
      return 0;
    }
    if (i == 1) {
      return 1;
    }
    if (i == 2) {
      return 2;
    }
    if (i == 14) {
      return 10;
    }
    if (i == 12) {
      return 9;
    }
    if (i == 10) {
      return 8;
    }
    if (i == 7) {
      return 7;
    }
    return -1;
  }
  
  @Override
  public int getKeyLength()
  {
    // The order's bit length is preferred, then the prime's, and with neither set the length is 0.
    if (orderValue != null) {
      return orderValue.bitLength();
    }
    if (primeValue != null) {
      return primeValue.bitLength();
    }
    return 0;
  }
  
  public static ECParameterSpec specFromCurveId(int id)
    throws CryptoException
  {
    // Translate the curve id into the index used by CurveParams
    int i = 7;
    if (id == 0) {
      i = 0;
    } else if (id == 1) {
      i = 1;
    } else if (id == 2) {
      i = 2;
    } else if (id == 10) {
      i = 14;
    } else if (id == 9) {
      i = 12;
    } else if (id == 8) {
      i = 10;
    } else if (id != 7) {
      i = -1;
    }
    // When the cache holds no CurveParams for the index, a CryptoException is thrown.
    CurveParams params = (CurveParams)CurveParams.curveCache.get(i);
    if (params == null) {
      throw new CryptoException(StringTable2.combineInts(19986, 41, 18));
    }
    // new BigInteger(1, ...) reads each stored array as an unsigned magnitude, and the curve is
    // built without a seed.
    EllipticCurve curve = new EllipticCurve(new ECFieldFp(new BigInteger(1, params.prime)), new BigInteger(1, params.a), new BigInteger(1, params.b), null);
    return new ECParameterSpec(curve, new ECPoint(new BigInteger(1, params.gx), new BigInteger(1, params.gy)), new BigInteger(1, params.order), params.cofactor);
  }
  
  public static ECParameterSpec specFromCurveIdUnchecked(int id)
  {
    try
    {
      return specFromCurveId(id);
    }
    catch (CryptoException e)
    {
      // The message is kept but raised as CodedException 280, so this variant needs no throws
      // clause.
      throw new CodedException(280, e.getMessage());
    }
  }
}
