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
    blockSizes = new KeySizeRange[] { new KeySizeRange(512, 512, 0) };
    keyBits = 256;
    blockBits = 512;
    macBits = 512;
    ivBits = 96;
    padding = 1;
  }

  // Methods
  //-------------------------------------------------------------------------

  @Override
public void generateKey()
  {
    setKey(Bytes.randomBytes(keyBits / 8));
  }

  @Override
public Transformer createDecryptor(byte[] key, byte[] iv)
  {
    return new KeystreamInput(key, iv, mode, padding, totalBits);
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
public Transformer createEncryptor(byte[] key, byte[] iv)
  {
    return new StreamCipherEngine(key, iv, mode, padding, totalBits);
  }
}
