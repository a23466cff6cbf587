/*
 * Configures a cipher with one 64 bit block size, one 128 bit key size, a 64 bit tag, MAC and IV,
 * and fixed mode and padding, and builds encrypting and decrypting transformers from a key and IV
 * using those settings.
 */
package app.text;

import nts.*;

/**
 * Block cipher settings with their default sizes.
 */
public class BlockCipherSpec extends BaseCipher2 {

  public BlockCipherSpec() {
    blockSizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};
    keySizes = new KeySizeRange[]{new KeySizeRange(128, 128, 0)};
    tagBits = 64;
    keyBits = 128;
    macBits = 64;
    ivBits = 64;
    mode = 1;
    padding = 1;
  }

  @Override
  public void generateKey() {
    // keyBits / 8 gives 16 random bytes for the default 128 bit key; ivBits / 8 likewise gives 8
    // bytes below.
    setKey(Bytes.randomBytes(keyBits / 8));
  }

  @Override
  public Transformer createDecryptor(byte[] key, byte[] iv) {
    return new XteaCipher(key, iv, mode, padding, tagBits, macBits);
  }

  @Override
  public void generateIv() {
    setIv(Bytes.randomBytes(ivBits / 8));
  }

  @Override
  public Transformer createEncryptor(byte[] key, byte[] iv) {
    return new XteaDecryptor(key, iv, mode, padding, tagBits, macBits);
  }


  /**
   * Tag length in bits
   */
  public int tagBits = 0;
}
