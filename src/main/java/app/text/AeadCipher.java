/*
 * Protects data with a key split by format: in the high format one DeflateStream pass produces
 * ciphertext and tag, and in the low format the second key half encrypts and the first half
 * authenticates through runCipher (encrypt-then-MAC). seal and open share the CipherParams layout:
 * partTwo holds the IV, partThree the ciphertext and partFour the tag, and the serialized record
 * is the associated data. A nonempty record label adds an outer StreamCipherEngine2 stage. seal
 * applies it before encryption and open removes it after verification. checkParams runs first in
 * both.
 */
package app.text;

/**
 * Authenticated encryption with associated data.
 * In block mode the key is split into a MAC half and an encryption half (encrypt-then-MAC);
 * stream mode encrypts and authenticates in a single pass.
 */
public class AeadCipher extends BaseCipher {
   public void seal(byte[] pwd,byte[] clearData,CipherParams params) {
      // With secretKeyOnly true only the key length is checked, since partThree and partFour are
      // outputs here.
      checkParams(pwd,params,true);
      String alg=params.record.getLabel();
      // A label other than AlgorithmNames.ALGORITHM_NAME is rejected before any work is done. A
      // null or empty label skips this stage.
      if (!Codec.isNullOrEmpty(alg)) {
         if (!alg.equals(AlgorithmNames.ALGORITHM_NAME)) {
            throw new CipherException(102,StringTable.formatTriple(609,34,93));
         }
         StreamCipherEngine2 cry=new StreamCipherEngine2(null,new Object());
         cry.format=StreamCipherEngine2.FORMAT_RAW;
         cry.input=clearData;
         try {
            // busy is cleared in finally, so the engine is reset even when encode throws.
            cry.busy=true;
            cry.output.clear();
            cry.encode(true);
         } finally {
            cry.busy=false;
         }
         clearData=cry.output.toByteArray();
      }
      ByteSink opts=new ByteSink();
      params.record.writeTo(opts);
      // The high format uses a 12-byte IV and the low format a 16-byte IV. A caller-supplied
      // partTwo must match exactly, so a 16-byte IV with the high format throws 117. An empty
      // partTwo is filled through ChallengeHelper.
      int ivLen=params.record.isFormatHigh() ? 12 : 16;
      if ((params.partTwo.length()>0)&&(ivLen!=params.partTwo.length())) {
         throw new CipherException(117,StringTable.formatTriple(0,11,76));
      } else if (params.partTwo.length()<=0) {
         ChallengeHelper.writeIntValue(params.partTwo,ivLen);
      }
      if (params.record.isFormatHigh()) {
         // The key goes into outBuf, the IV is the preset and the record bytes are extra input.
         // The result becomes partThree and checksumBuf becomes the tag in partFour.
         DeflateStream comp=new DeflateStream(this,this);
         comp.strategy=6;
         comp.resetPhase();
         comp.outBuf.setBytes(pwd);
         comp.setPreset(params.partTwo.asBytes());
         comp.appendInput(opts.asBytes());
         comp.bufferSizeBits=128;
         comp.setSourceBytes(clearData);
         comp.finishEncode();
         params.partThree.setBytes(comp.getResultBytes());
         params.partFour.setBytes(comp.checksumBuf.asBytes());
      } else if (params.record.isFormatLow()) {
         // Only 32, 48 or 64 byte keys split into two equal halves. For example, 48 bytes gives a
         // 24-byte MAC key, a 24-byte encryption key, tagLen 24 and engine mode 14 in runCipher.
         int len=pwd.length;
         if ((len!=32)&&(len!=48)&&(len!=64)) {
            throw new CipherException(106,StringTable.formatTriple(535,17,106));
         }
         byte[] iv=params.partTwo.asBytes();
         byte[] additionalLen=new byte[8];
         // The associated data length in bits is written big-endian, so a 10-byte record gives 80,
         // stored as 0x50 in the last byte.
         writeLong(opts.length()*8,additionalLen,0);
         byte[] macKey=firstHalf(pwd);
         byte[] key=secondHalf(pwd);
         // Only the second key half reaches this stream, and the MAC key is kept apart for
         // runCipher.
         DeflateStream p=new DeflateStream(null,new Object());
         p.flushType=0;
         p.strategy=0;
         p.setPreset(iv);
         p.resetPhase();
         p.outBuf.setBytes(key);
         p.resetPhase();
         p.sourceBytes.setBytes(clearData);
         p.finishEncode();
         byte[] encryptedData=p.getResultBytes();
         int tagLen=len/2;
         // The tag covers the ciphertext, not the clear data. Its inputs are record bytes, IV,
         // ciphertext and length block, and open must pass them in the same order.
         byte[] authHash=runCipher(macKey,opts.asBytes(),iv,encryptedData,additionalLen,tagLen);
         params.partFour.setPrefixBytes(authHash,tagLen);
         params.partThree.setBytes(encryptedData);
      } else {
         throw new CipherException(103,StringTable.formatTriple(11,33,36));
      }
   }

   /**
    * The key must be non-null and exactly the record's block size in both modes. When opening, the
    * record's AAD rules apply first: forbidden AAD must be empty, and AAD that may not be empty
    * must be present. Then IV, ciphertext and tag must each be nonempty, checked in that order so
    * only the first missing one is reported.
    */
   public final void checkParams(byte[] pwd,CipherParams params,boolean secretKeyOnly) {
      if (!secretKeyOnly) {
         if (params.record.forbidsAad()) {
            if (params.aad.length()>0) {
               throw new CipherException(101,StringTable.formatTriple(95,102,78));
            }
         } else if (!params.record.allowsEmptyAad()) {
            if (params.aad.length()<=0) {
               throw new CipherException(101,StringTable.formatTriple(197,66,80));
            }
         }
         if (params.partTwo.length()<=0) {
            throw new CipherException(101,StringTable.formatTriple(263,55,120));
         } else if (params.partThree.length()<=0) {
            throw new CipherException(101,StringTable.formatTriple(318,64,74));
         } else if (params.partFour.length()<=0) {
            throw new CipherException(101,StringTable.formatTriple(382,71,10));
         }
      }
      if ((pwd==null)||(params.record.getBlockSize()!=pwd.length)) {
         throw new CipherException(101,StringTable.formatTriple(453,82,82));
      }
   }

   /** Writes the value big-endian into 8 bytes at the given offset. */
   public static void writeLong(long value,byte[] out,int offset) {
      // The loop starts at the last byte, so the least significant byte lands at offset+7. The
      // unsigned shift moves zero bits in, so negative values do not sign-extend. out must have
      // eight bytes free from offset.
      for (int i=7; i>=0; i--) {
         out[offset+i]=(byte)(value&0xFF);
         value>>>=8;
      }
   }

   /** Computes the authentication tag over the four inputs, choosing the engine mode by key size. */
   public static byte[] runCipher(byte[] pwd,byte[] first,byte[] second,byte[] third,byte[] fourth,int keySize) {
      // keySize 16 selects mode 13 and 24 selects mode 14. Every other size, including 32, selects
      // mode 15. The first three inputs are fed with false, and the fourth call passes true and
      // its return value is the result.
      StreamSession eng=new StreamSession(null,new Object());
      int blockSize=0;
      if (keySize==16) {
         blockSize=13;
      } else if (keySize==24) {
         blockSize=14;
      } else {
         blockSize=15;
      }
      eng.setMode(blockSize);
      eng.verbose=false;
      eng.keyBuffer.setBytes(pwd);
      eng.process(first,false);
      eng.process(second,false);
      eng.process(third,false);
      return eng.process(fourth,true);
   }

   public static byte[] firstHalf(byte[] data) {
      // The result has floor(n/2) bytes. For odd n, firstHalf and secondHalf together drop the
      // last byte, so for 5 bytes they give bytes 0-1 and 2-3.
      byte[] res=new byte[data.length/2];
      System.arraycopy(data,0,res,0,res.length);
      return res;
   }

   public static byte[] secondHalf(byte[] data) {
      byte[] res=new byte[data.length/2];
      System.arraycopy(data,data.length/2,res,0,res.length);
      return res;
   }


   public byte[] open(byte[] pwd,CipherParams params) {
      ByteSink opts=new ByteSink();
      // Full validation runs here because the IV, ciphertext and tag are all inputs.
      checkParams(pwd,params,false);
      params.record.writeTo(opts);
      byte[] res;
      if (params.record.isFormatHigh()) {
         try {
            DeflateStream comp=new DeflateStream(this,this);
            comp.strategy=6;
            comp.resetPhase();
            comp.outBuf.setBytes(pwd);
            comp.setPreset(params.partTwo.asBytes());
            comp.appendInput(opts.asBytes());
            // The expected tag is loaded before finish so the engine can check it. Any exception
            // is rethrown as 115 with its message appended.
            comp.checksumBuf.setBytes(params.partFour.asBytes());
            comp.setSourceBytes(params.partThree.asBytes());
            comp.finish();
            res=comp.getResultBytes();
         } catch (Exception exc) {
            throw new CipherException(115,StringTable.formatTriple(44,18,7) + CipherException.messageOf(exc));
         }
      } else if (params.record.isFormatLow()) {
         byte[] iv=params.partTwo.asBytes();
         byte[] cipherText=params.partThree.asBytes();
         byte[] tag=params.partFour.asBytes();
         int len=pwd.length;
         if ((len!=32)&&(len!=48)&&(len!=64)) {
            throw new CipherException(106,StringTable.formatTriple(552,17,122));
         }
         byte[] macKey=firstHalf(pwd);
         byte[] key=secondHalf(pwd);
         byte[] pwd_opts=new byte[8];
         // This rebuilds the same bit-length block that seal authenticated.
         writeLong(opts.length()*8,pwd_opts,0);
         DeflateStream p=new DeflateStream(null,new Object());
         p.flushType=0;
         p.strategy=0;
         p.resetPhase();
         p.pendingIn.setBytes(iv);
         p.resetPhase();
         p.outBuf.setBytes(key);
         p.resetPhase();
         p.sourceBytes.setBytes(cipherText);
         // Decryption failure, a wrong tag length and a byte mismatch all only clear isValid. The
         // loop has no early exit, and every failure surfaces as one 115 after the MAC is
         // computed.
         boolean isValid=true;
         try {
            p.finish();
         } catch (CipherException e) {
            isValid=false;
         }
         int tagLen=len/2;
         if (tag.length!=tagLen) isValid=false;
         byte[] calcTag=runCipher(macKey,opts.asBytes(),iv,cipherText,pwd_opts,tagLen);
         for (int i=0; i<tagLen; i++) {
            if (calcTag[i]!=tag[i]) {
               isValid=false;
            }
         }
         if (!isValid) {
            throw new CipherException(115,StringTable.formatTriple(569,40,65));
         }
         // The decrypted bytes are read only after verification has passed.
         res=p.getResultBytes();
      } else {
         throw new CipherException(103,StringTable.formatTriple(62,33,97));
      }
      String alg=params.record.getLabel();
      // The label stage is undone after decryption, the reverse of seal. A CipherException from
      // decode is rewrapped as 102 with its message.
      if (alg.length()>0) {
         if (!alg.equals(AlgorithmNames.ALGORITHM_NAME)) {
            throw new CipherException(102,StringTable.formatTriple(643,34,17));
         }
         try {
            StreamCipherEngine2 cry=new StreamCipherEngine2(null,new Object());
            cry.format=StreamCipherEngine2.FORMAT_RAW;
            cry.input=res;
            try {
               cry.busy=true;
               cry.output.clear();
               cry.decode();
            } finally {
               cry.busy=false;
            }
            res=cry.output.toByteArray();
         } catch (CipherException exc) {
            throw new CipherException(102,StringTable.formatTriple(677,30,35) + exc.getMessage());
         }
      }
      return res;
   }
}
