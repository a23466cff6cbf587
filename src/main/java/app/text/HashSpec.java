package app.text;

import nts.*;

/**
 * This class describes a cipher with a 256-bit key size and a 512-bit block
 * size.
 */
public class HashSpec extends BaseCipher2
{
  // Variables
  //-------------------------------------------------------------------------

  /**
   * The bit count which is passed to the created engines.
   */
  public long totalBits = 0;

  // Constructors
  //-------------------------------------------------------------------------

  /**
   * Constructs a new <code>HashSpec</code> object.
   */
  public HashSpec()
  {
    // Initialize this instance's variables
    keySizes = new KeySizeRange[] { new KeySizeRange(256, 256, 0) };
    ivSizes = new KeySizeRange[] { new KeySizeRange(512, 512, 0) };
    blockSize = 512;
    maxBits = 512;
    ivBits = 256;
    padMode = 1;
  }

  // Methods
  //-------------------------------------------------------------------------

  @Override
public void generateKey()
  {
    setKey(Bytes.randomBytes(blockSize / 8));
  }

  @Override
public Transformer createEngine(byte[] key, byte[] iv)
  {
    return new KeystreamInput(key, iv, mode, padMode, totalBits);
  }

  @Override
public void setKey(byte[] key)
  {
    this.key = (byte[])key.clone();
  }

  @Override
public void generateIv()
  {
    setIv(Bytes.randomBytes(ivBits / 8));
  }

  @Override
public Transformer createAltEngine(byte[] key, byte[] iv)
  {
    return new StreamCipherEngine(key, iv, mode, padMode, totalBits);
  }
}
