/*
 * Configures a cipher with a 128-bit block, a 128-bit IV and a 256-bit default key, and generates
 * random keys and IVs of those sizes. Mode 7 builds DeflateState2 for both directions. Other modes
 * build CbcTransform for decryption and KeyedCipher for encryption.
 */
package app.text;

import nts.*;

public class Aes256Spec extends BaseCipher2 {
   public Aes256Spec() {
      keySizes=new KeySizeRange[]{new KeySizeRange(128,256,64)};
      blockSizes=new KeySizeRange[]{new KeySizeRange(128,128,0)};
      blockBits=128;
      ivBits=128;
      keyBits=256;
      mode=1;
      padding=1;
   }

   @Override
   public void generateKey() {
      setKey(Bytes.randomBytes(keyBits/8));
   }

   @Override
   public void generateIv() {
      // The IV length follows the block size, so it is 128/8 = 16 bytes.
      setIv(Bytes.randomBytes(blockBits/8));
   }

   @Override
   public Transformer createDecryptor(byte[] key,byte[] iv) {
      int m=mode;
      if (m==7) {
         return new DeflateState2(key,false);
      } else {
         return new CbcTransform(key,iv,m,padding,ivBits);
      }
   }

   @Override
   public Transformer createEncryptor(byte[] key,byte[] iv) {
      int m=mode;
      if (m==7) {
         return new DeflateState2(key,true);
      } else {
         return new KeyedCipher(key,iv,m,padding,ivBits);
      }
   }
}
