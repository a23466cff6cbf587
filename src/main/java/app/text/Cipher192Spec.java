/*
 * Describes a cipher with a 64-bit block and IV and key sizes starting at 128 bits. Its static
 * routines run three DesRounds passes over one 8-byte block with three subkey sets. Encryption
 * goes encrypt-decrypt-encrypt with sets 1, 2, 3, and decryption inverts this with sets 3, 2, 1.
 */
package app.text;

import nts.*;

public class Cipher192Spec extends BaseKeySpec {
   public Cipher192Spec() {
      keySizes=new KeySizeRange[]{new KeySizeRange(128,192,64)};
      keyBits=128;
      blockBits=64;
      ivBits=64;
   }

   /** Processes one 8-byte block in place: decrypt with the third, encrypt with the second, decrypt with the first subkeys. */
   public static void decryptBlock(byte[] data,int[] subkeys1,int[] subkeys2,int[] subkeys3) {
      int[] block=new int[2];
      int pos=0;
      for (int i=0; i<2; i++) {
         // Four bytes are packed little-endian, so bytes 01 02 03 04 give 0x04030201. The masks
         // stop sign extension from higher bytes leaking into other positions.
         block[i]=(data[pos]&0xFF)|((data[pos+1]<<8)&0xFF00)|((data[pos+2]<<16)&0xFF0000)|((data[pos+3]<<24)&~0xFFFFFF);
         pos+=4;
      }
      // Passes run in the reverse order of encryptBlock, so the same subkeys undo it.
      DesRounds.decrypt(block,subkeys3);
      DesRounds.encrypt(block,subkeys2);
      DesRounds.decrypt(block,subkeys1);
      pos=0;
      for (int i=0; i<2; i++) {
         int v=block[i];
         // The words are written back little-endian in place. data needs at least eight bytes.
         data[pos]=(byte)v;
         data[pos+1]=(byte)(v>>>8);
         data[pos+2]=(byte)(v>>>16);
         data[pos+3]=(byte)(v>>>24);
         pos+=4;
      }
   }

   /** Processes one 8-byte block in place: encrypt with the first, decrypt with the second, encrypt with the third subkeys. */
   public static void encryptBlock(byte[] data,int[] subkeys1,int[] subkeys2,int[] subkeys3) {
      int[] block=new int[2];
      int pos=0;
      for (int i=0; i<2; i++) {
         block[i]=(data[pos]&0xFF)|((data[pos+1]<<8)&0xFF00)|((data[pos+2]<<16)&0xFF0000)|((data[pos+3]<<24)&~0xFFFFFF);
         pos+=4;
      }
      // Encrypt, decrypt, encrypt with sets 1, 2, 3. decryptBlock reverses both the order and the
      // direction of the passes.
      DesRounds.encrypt(block,subkeys1);
      DesRounds.decrypt(block,subkeys2);
      DesRounds.encrypt(block,subkeys3);
      pos=0;
      for (int i=0; i<2; i++) {
         int v=block[i];
         data[pos]=(byte)v;
         data[pos+1]=(byte)(v>>>8);
         data[pos+2]=(byte)(v>>>16);
         data[pos+3]=(byte)(v>>>24);
         pos+=4;
      }
   }

   @Override
   public Transformer createDecryptor(byte[] key,byte[] iv) {
      return new SubkeyCipher(key,iv,mode,padding,ivBits);
   }

   @Override
   public Transformer createEncryptor(byte[] key,byte[] iv) {
      return new BlockCipherEngine(key,iv,mode,padding,ivBits);
   }

   @Override
   public void setKey(byte[] key) {
      super.setKey(key);
      // adjustParity works on the caller's array after super.setKey has received it, and a 24-byte
      // key gets one more pass.
      BaseKeySpec.adjustParity(key);
      BaseKeySpec.adjustParity(key);
      byte[] k=key;
      if (k.length==24) {
         BaseKeySpec.adjustParity(k);
      }
   }
}
