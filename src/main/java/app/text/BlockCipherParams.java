/*
 * Describes a cipher with 64-bit blocks, one key-size range and a 128-bit IV, and hands key, IV
 * and these settings to separate encryptor and decryptor classes.
 */
package app.text;

import nts.*;

public class BlockCipherParams
  extends BaseCipher2
{
  public BlockCipherParams()
  {
    // Flags.verifyMode lowers the minimum key size from 112 to 32 bits, while the upper bound
    // stays 448.
    keySizes = new KeySizeRange[] { new KeySizeRange(Flags.verifyMode ? 32 : 112, 448, 1) };
    blockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    blockBits = 64;
    keyBits = 64;
    ivBits = 128;
    mode = 1;
    padding = 1;
  }
  
  @Override
  public Transformer createEncryptor(byte[] key, byte[] iv)
  {
    return new BlowfishEngine(key, iv, mode, padding, keyBits);
  }
  
  @Override
  public Transformer createDecryptor(byte[] key, byte[] iv)
  {
    return new BlowfishCipher(key, iv, mode, padding, keyBits);
  }
  
  @Override
  public void generateIv()
  {
    super.setIv(Bytes.randomBytes(ivBits / 8));
  }
  
  @Override
  public void generateKey()
  {
    // In verifyMode the key is blockBits/8 = 8 random bytes, otherwise 112/8 = 14 bytes, and
    // generateIv always makes 128/8 = 16 bytes.
    setKey(Bytes.randomBytes((Flags.verifyMode ? blockBits : 112) / 8));
  }
  
  @Override
  public void setIv(byte[] iv)
  {
    super.setIv(iv);
  }
}
