/*
 * Holds RSA private-key components as BigIntegers, all null until set, and derives a key size from
 * the primes.
 */
package app.text;

import java.math.BigInteger;

public class RsaPrivateParams
  extends KeyParams
{
  public BigInteger primeOne;
  public BigInteger primeTwo;
  public BigInteger exponentOne;
  public BigInteger exponentTwo;
  public BigInteger crtCoefficient;
  
  public RsaPrivateParams()
  {
    primeOne = null;
    primeTwo = null;
    exponentOne = null;
    exponentTwo = null;
    crtCoefficient = null;
    
    keyIndex = 2;
  }
  
  @Override
  public int getKeyLength()
  {
    // With both primes the result is their product's length, e.g. two 1024-bit primes give 2047 or
    // 2048 bits. With only primeTwo it is primeTwo's length, and without primeTwo it is 0.
    if (primeTwo != null) {
      return primeOne != null ? primeOne.multiply(primeTwo).bitLength() : primeTwo.bitLength();
    }
    return 0;
  }
}
