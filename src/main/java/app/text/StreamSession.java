/*
 * Runs a hash or keyed digest over data fed in pieces, building on the Flags settings. mode picks
 * the algorithm: reinitCodec builds primaryCodec for modes 0 to 9 and 17 to 22, and altCodec for
 * modes 10 to 16, choosing the engine from the alternate and fast switches. process moves the
 * phase field through each message: 0 or 2 while absorbing, then 4 or 3 after a finishing call. A
 * later call resets the codec before reuse. Progress and status codes go to an optional
 * StatusListener2.
 */
package app.text;

import nts.*;

import java.io.IOException;
import java.io.InputStream;

public class StreamSession extends Flags {
   public StatusListener2 listener = null;
   public InputStream sourceStream = null;
   /**
    * Set for the unkeyed modes; reinitCodec leaves it null whenever a keyed mode is selected.
    */
   public StreamWriter primaryCodec;
   /**
    * Set for keyed modes 10 to 16 and keyed from keyBuffer at the start of each message.
    */
   public BlockCipher altCodec;
   public int mode;
   public long totalSize;
   public long bytesDone;
   public boolean ready;
   public boolean verbose;
   /**
    * 0 means primary ready and 4 primary finished. 1 means the keyed codec awaits its key, 2 that
    * it is keyed and absorbing, and 3 that it is finished.
    */
   public int phase;
   /**
    * Passed to Keccak.setVariant at the start of each message in modes 17 to 20; it starts at 1.
    */
   public int sizeHint;
   public ByteSink inputBuffer = new ByteSink();
   public DataSource digest = new DataSource();
   public ByteSink outputBuffer = new ByteSink();
   /**
    * Must hold the key before the first process call of each keyed message, because it is read
    * only when leaving phase 1.
    */
   public ByteSink keyBuffer = new ByteSink();
   public boolean fastMode = false;
   /**
    * closeSource closes sourceStream only when this is true.
    */
   public boolean ownsStream = false;

   /**
    * A listener that is not a StatusListener2 is ignored. Mode 2 is built before the buffers are
    * cleared, so an engine failure surfaces here as code 101.
    */
   public StreamSession(Object listener, Object source) {
      super(source);
      if(listener instanceof StatusListener2) {
         this.listener = (StatusListener2)listener;
      }

      this.mode = 2;
      this.reinitCodec();
      this.keyBuffer.clear();
      this.digest.clear();
      this.inputBuffer.clear();
      this.outputBuffer.clear();
      this.closeSource();
      this.totalSize = 0L;
      this.bytesDone = 0L;
      this.phase = 0;
      this.ready = true;
      this.verbose = true;
      this.sizeHint = 1;
   }

   /**
    * Rebuilding the codec discards any partial message. An unknown mode throws code 101 and leaves
    * phase at 0.
    */
   public void setMode(int mode) {
      this.mode = mode;
      this.reinitCodec();
   }

   /**
    * The first key answers only bare queries; with a value it falls through to the later checks
    * and finally to Flags.
    */
   public String handleCommand(ParamToken token) {
      if(token.matches(StringTable2.formatTrio(31, 8, 53)) && token.bare) {
         return StringBuilderUtil.newBuilder("").append(this.availableBytes()).toString();
      } else if(token.matches(StringTable2.formatTrio(39, 11, 69))) {
         if(token.bare) {
            return StringBuilderUtil.newBuilder("").append(this.sizeHint).toString();
         } else {
            this.sizeHint = token.parseIntValue();
            return "";
         }
      } else if(token.matches(StringTable2.formatTrio(50, 31, 14))) {
         if(token.bare) {
            return StringBuilderUtil.newBuilder("").append(this.verbose).toString();
         } else {
            this.verbose = token.getBoolValue();
            return "";
         }
      } else if(token.matches(StringTable2.formatTrio(81, 19, 74))) {
         if(token.bare) {
            return super.handleCommand(token);
         } else if(Flags.useAlternateMode == token.getBoolValue()) {
            return "";
         } else {
            super.handleCommand(token);
            this.reinitCodec();
            return "";
         }
      } else if(token.matches(StringTable2.formatTrio(100, 15, 5))) {
         if(token.bare) {
            return this.fastMode?StringTable2.formatTrio(115, 4, 124):StringTable2.formatTrio(119, 5, 55);
         } else {
            boolean value = token.getBoolValue();
            // An unchanged value skips the rebuild, so a message in progress survives.
            if(value == this.fastMode) {
               return "";
            } else {
               this.fastMode = value;
               this.reinitCodec();
               return "";
            }
         }
      } else {
         return super.handleCommand(token);
      }
   }

   public void notifyError(int code, String message) {
      if(this.listener != null) {
         this.listener.reportStatus(code, message);
      }

   }

   /**
    * Counts of zero or less are ignored. percent is -1 when totalSize is 0 or less, and is capped
    * at 100; for example, bytesDone 250 of totalSize 1000 gives 25.
    */
   public void reportProgress(long count) {
      if(count > 0L) {
         this.bytesDone += count;
         int percent = -1;
         if(this.totalSize > 0L) {
            percent = (int)(100L * this.bytesDone / this.totalSize);
            if(percent > 100) {
               percent = 100;
            }
         }

         if(this.listener != null) {
            this.listener.reportProgress(this.bytesDone, percent);
         }
      }

   }

   /**
    * outputBuffer receives the digest only when finish is true; partial calls just absorb data.
    * Every codec failure while processing becomes code 0 with the cause's message.
    */
   public byte[] process(byte[] data, boolean finish) {
      int length = data.length;
      this.outputBuffer.clear();

      try {
         // A codec left finished by an earlier final call is reset here, so the next message
         // starts fresh without the caller resetting it.
         if(this.phase == 4) {
            this.primaryCodec.reset();
            this.phase = 0;
         } else if(this.phase == 3) {
            this.altCodec.reset();
            this.phase = 1;
         }
      } catch (CodecException e) {
         throw new CodedException(e);
      }

      // The key is fed once per message, on the move from phase 1 to 2.
      if(this.phase == 1) {
         try {
            Bytes.updateBlockCipher(this.altCodec, this.keyBuffer.asBytes());
         } catch (CodecException e) {
            throw new CodedException(e);
         }

         this.phase = 2;
      } else if(this.phase == 0) {
         // Modes 17 to 20 cast primaryCodec to Keccak and reapply sizeHint at the start of each
         // primary message.
         if(this.mode <= 20 && this.mode >= 17) {
            ((Keccak)this.primaryCodec).setVariant(this.sizeHint);
         }
      }

      if(finish) {
         try {
            // Phase 2 selects the keyed codec; phase 0 uses primaryCodec.
            if(this.phase == 2) {
               this.altCodec.process(data, 0, length);
               this.outputBuffer.setBytes(Bytes.getDigestBytes(this.altCodec));
               this.phase = 3;
            } else {
               this.primaryCodec.process(data, 0, length);
               this.outputBuffer.setBytes(Bytes.getDigestBytes(this.primaryCodec));
               this.phase = 4;
            }
         } catch (Exception e) {
            throw new CodedException(0, CodedException.messageOf(e));
         }
      } else {
         try {
            if(this.phase == 2) {
               this.altCodec.processPartial(data, 0, length);
            } else {
               this.primaryCodec.processPartial(data, 0, length);
            }
         } catch (Exception e) {
            throw new CodedException(0, CodedException.messageOf(e));
         }
      }

      return this.outputBuffer.asBytes();
   }

   /**
    * Clears both codecs before building one, so a failure leaves neither set. Engine code 2
    * (alternate) takes precedence over 3 (fast), and 1 is the default.
    */
   public void reinitCodec() {
      this.primaryCodec = null;
      this.altCodec = null;
      int engineCode;
      if(Flags.useAlternateMode) {
         engineCode = 2;
      } else if(this.fastMode) {
         engineCode = 3;
      } else {
         engineCode = 1;
      }

      try {
         switch(this.mode) {
         case 0:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(124, 4, 115), engineCode);
            break;
         case 1:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(128, 6, 25), engineCode);
            break;
         case 2:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(134, 6, 67), engineCode);
            break;
         case 3:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(140, 6, 100), engineCode);
            break;
         case 4:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(146, 6, 14), engineCode);
            break;
         case 5:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(172, 3, 87), engineCode);
            break;
         case 6:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(175, 3, 9), engineCode);
            break;
         case 7:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(178, 3, 11), engineCode);
            break;
         case 8:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(181, 9, 28), engineCode);
            break;
         case 9:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(190, 7, 47), engineCode);
            break;
         case 10:
            // Keyed modes call getBlockCipher without the engine code and return early in phase 1,
            // so the key is loaded on the first process call.
            this.altCodec = Bytes.getBlockCipher(StringTable2.formatTrio(197, 7, 86));
            this.altCodec.reset();
            this.phase = 1;
            return;
         case 11:
            this.altCodec = Bytes.getBlockCipher(StringTable2.formatTrio(217, 8, 18));
            this.altCodec.reset();
            this.phase = 1;
            return;
         case 12:
            this.altCodec = Bytes.getBlockCipher(StringTable2.formatTrio(255, 10, 31));
            this.altCodec.reset();
            this.phase = 1;
            return;
         case 13:
            this.altCodec = Bytes.getBlockCipher(StringTable2.formatTrio(225, 10, 91));
            this.altCodec.reset();
            this.phase = 1;
            return;
         case 14:
            this.altCodec = Bytes.getBlockCipher(StringTable2.formatTrio(235, 10, 82));
            this.altCodec.reset();
            this.phase = 1;
            return;
         case 15:
            this.altCodec = Bytes.getBlockCipher(StringTable2.formatTrio(245, 10, 92));
            this.altCodec.reset();
            this.phase = 1;
            return;
         case 16:
            this.altCodec = Bytes.getBlockCipher(StringTable2.formatTrio(204, 13, 85));
            this.altCodec.reset();
            this.phase = 1;
            return;
         case 17:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(265, 8, 2), engineCode);
            break;
         case 18:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(273, 8, 18), engineCode);
            break;
         case 19:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(281, 8, 110), engineCode);
            break;
         case 20:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(289, 8, 124), engineCode);
            break;
         case 21:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(152, 10, 111), engineCode);
            break;
         case 22:
            this.primaryCodec = Bytes.getHashWithSize(StringTable2.formatTrio(162, 10, 105), engineCode);
            break;
         default:
            // An unknown mode resets phase to 0 before throwing code 101.
            this.phase = 0;
            throw new CodedException(101, StringTable2.formatTrio(297, 21, 84));
         }

         this.primaryCodec.reset();
         this.phase = 0;
      } catch (CodecException e) {
         // The two messages tell apart a failure before any codec was assigned from one after
         // assignment, for example during reset.
         if(this.primaryCodec == null && this.altCodec == null) {
            throw new CodedException(101, StringTable2.formatTrio(338, 21, 28));
         } else {
            throw new CodedException(101, StringTable2.formatTrio(318, 20, 4));
         }
      }
   }

   /**
    * sourceStream is cleared even when close fails, and an IOException becomes code 304.
    */
   public final void closeSource() {
      try {
         if(this.ownsStream && this.sourceStream != null) {
            this.sourceStream.close();
         }
      } catch (IOException e) {
         throw new CodedException(304, StringTable2.formatTrio(390, 19, 77));
      } finally {
         this.sourceStream = null;
      }

   }

   /**
    * Reports the digest size of the active codec: altCodec in phases 1 to 3, and primaryCodec in
    * phases 0 and 4.
    */
   public int availableBytes() {
      return this.phase != 0 && this.phase != 4?Bytes.getDigestSize(this.altCodec):Bytes.getDigestSize(this.primaryCodec);
   }
}
