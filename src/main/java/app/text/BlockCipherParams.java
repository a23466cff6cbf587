package app.text;

import nts.*;

public class BlockCipherParams
  extends BaseCipher2
{
  public BlockCipherParams()
  {
    primaryTemplates = new KeySizeRange[] { new KeySizeRange(Flags.verifyMode ? 32 : 112, 448, 1) };
    secondaryTemplates = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    blockBits = 64;
    keyBits = 64;
    digestBits = 128;
    roundCount = 1;
    ivLength = 1;
  }
  
  @Override
  public Transformer createDecryptor(byte[] key, byte[] iv)
  {
    return new BlowfishEngine(key, iv, roundCount, ivLength, keyBits);
  }
  
  @Override
  public Transformer createEncryptor(byte[] key, byte[] iv)
  {
    return new BlowfishCipher(key, iv, roundCount, ivLength, keyBits);
  }
  
  @Override
  public void generateIv()
  {
    super.setInitVector(Bytes.randomBytes(digestBits / 8));
  }
  
  @Override
  public void generateKey()
  {
    setKey(Bytes.randomBytes(blockBits / 8));
  }
  
  @Override
  public void setInitVector(byte[] iv)
  {
    super.setInitVector(iv);
  }
}
