/*
 * Configures a 64-bit block cipher spec and builds transformers from it. Encryption uses
 * CipherFilter and decryption uses BlockCipher3, each given the key, IV, mode, padding and
 * blockBits.
 */
package app.text;

import nts.*;

public class CipherSpec64 extends BaseCipher2 {
   public void setKey(byte[] key) {
      super.setKey(key);
   }

   public Transformer createDecryptor(byte[] key, byte[] iv) {
      return new BlockCipher3(key, iv, this.mode, this.padding, this.blockBits);
   }

   public void setDefaultKey() {
      super.setKey(Bytes.randomBytes(this.keyBits / 8));
   }

   public void setDefaultIv() {
      this.setIv(Bytes.randomBytes(this.ivBits / 8));
   }

   public Transformer createEncryptor(byte[] key, byte[] iv) {
      return new CipherFilter(key, iv, this.mode, this.padding, this.blockBits);
   }

   public CipherSpec64() {
      // The minimum key size is 40 bits when Flags.verifyMode is set, otherwise 112, with a step
      // of 8. The default keyBits of 128 makes setDefaultKey draw 16 random bytes, and
      // setDefaultIv draws 64/8 = 8.
      this.keySizes = new KeySizeRange[]{new KeySizeRange(Flags.verifyMode?40:112, 128, 8)};
      this.blockSizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};
      this.ivBits = this.blockBits = 64;
      this.keyBits = 128;
      this.mode = 1;
      this.padding = 1;
   }
}
