/*
 * Four BigInteger values start null; the constructor sets entries to one KeySizeRange(512, 4096,
 * 64) and count to 1024.
 */
package app.text;

import java.math.BigInteger;

public class DhKeyParams extends ArrayHolder {
  public BigInteger modulus = null;

  public BigInteger publicExponent = null;

  public BigInteger privateExponent = null;

  public BigInteger crtCoefficient = null;

  public DhKeyParams() {
    this.entries = new KeySizeRange[] { new KeySizeRange(512, 4096, 64) };
    this.count = 1024;
  }
}
