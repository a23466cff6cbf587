/*
 * Streams bytes from a file, a byte array or a caller stream through a Transformer built from a
 * CipherEngine2 handle, and writes the result to a file, a caller stream or an in-memory buffer.
 * initFormat picks the handle from format (and from mode for format 7), and initHandle then
 * reshapes it from the strategy, flush type, size, header and key settings before building the
 * codec for one direction. That direction is a boolean passed from processAll through processBlock
 * into initHandle. processBlock keeps a phase field so that only the first call of a run sets up
 * the handle, and later calls just feed bytes; processAll reads 256 KiB chunks and ends with one
 * final processBlock call. Settings are read and written as text commands through handleCommand,
 * and failures surface as CodedException with numeric codes.
 */
package app.text;

import nts.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Inherits the static Flags.useAlternateMode switch, Flags.EMPTY_BYTES and the fallback command
 * handling of Flags.
 */
public class DeflateStream extends Flags {

   /**
    * Built by initHandle from the handle for the current direction; processBlock feeds it with
    * transform and closes with doFinal.
    */
   public Transformer codec;
   /**
    * Replaced by initFormat, setMode and parts of initHandle; setStrategy, setFlushMode and the
    * size setters configure whichever instance is current.
    */
   public CipherEngine2 handle;
   /**
    * 0 means no run has started, 1 means the reverse direction is still collecting its leading
    * block, and 2 or 3 mean a forward or reverse run is set up.
    */
   public int phase;
   /**
    * Leading block that initHandle hands on to prevBuf; it comes from setPreset, from key
    * derivation, or from the first input bytes when flushFlag is set on the reverse side.
    */
   public ByteSink pendingIn = new ByteSink();
   /**
    * Gets pendingIn appended in initHandle, then becomes the handle's IV or processInput argument;
    * its value from the previous run is used by the repeat check in initHandle.
    */
   public ByteSink prevBuf = new ByteSink();
   /**
    * Key bytes given to Bytes.setKeyExtra; initHandle fails with 102 when this is empty.
    */
   public ByteSink outBuf = new ByteSink();
   public ByteSink sourceBytes = new ByteSink();
   public ByteSink resultBytes = new ByteSink();
   public ByteSink inputFile = new ByteSink();
   public ByteSink outputFile = new ByteSink();
   public ByteSink dictionary = new ByteSink();
   public InputStream input = null;
   public OutputStream output = null;
   /**
    * Output collected by a single processBlock call; it is cleared at the start of each call.
    */
   public DataSource outBuffer = new DataSource();
   /**
    * Input bytes received but not yet transformed; processBlock holds bytes back here until the
    * final call.
    */
   public DataSource workBuf = new DataSource();
   public int mode = 0;
   /**
    * Bytes handed to the handle's setHeader on the wrapped path; hex text in headerOut replaces
    * them when present.
    */
   public ByteSink headerBuf = new ByteSink();
   /**
    * After a forward wrapped run it holds the codec's getData result; for a reverse run it can be
    * set from hex through a command and is then given to the handle as checksum.
    */
   public ByteSink checksumBuf = new ByteSink();
   public ByteSink headerOut = new ByteSink();
   public ByteSink trailerIn = new ByteSink();
   /**
    * Copy of outBuf from the last forward run with isDeflateRaw, used to refuse an identical key
    * and block on the next run.
    */
   public ByteSink verifyBuf = new ByteSink();
   public ProgressListener listener = null;
   /**
    * closeStreams only closes streams flagged as owned, so caller streams stay open unless
    * autoInit or autoFlush3 hands them over.
    */
   public boolean ownsInput = false;
   public boolean ownsOutput = false;
   public ByteSink nameBuf = new ByteSink();
   /**
    * Optional KDF IV source; it is only used when its first two characters are alphanumeric.
    */
   public ByteSink dictBuf = new ByteSink();
   public int format;
   public boolean flushFlag;
   public boolean headerFlag;
   public boolean fastMode;
   public boolean keepHeader;
   public boolean autoInit;
   public boolean autoFlush3;
   /**
    * 0 means use the handle's own value (getHandleValue); see getBufferSize.
    */
   public int inputSize;
   /**
    * 0 means use the handle's own value (getStreamSize); see getOutputSize.
    */
   public int outputSize;
   public int windowBits;
   public int memLevel;
   public int blockSize;
   public long dataSize;
   /**
    * Input length used for percentages; -1 when it cannot be determined.
    */
   public long totalIn;
   public long bytesDone;
   /**
    * Trailing tag size in bits; processBlock holds back bufferSizeBits / 8 bytes, for example 16
    * bytes for 128.
    */
   public int bufferSizeBits;
   public boolean skipSizeCheck;
   public boolean useTemp;
   public int strategy;
   public long maxValue;
   public int level3;
   public int blockBits;
   /**
    * -1 selects a default iteration count during key derivation; see initHandle.
    */
   public int hashBits;
   public int encodeMode;
   public int flushType;

   /**
    * var1 is kept as the listener only when it is a ProgressListener, and var2 goes to Flags.
    * format is set to 0 before initFormat, so the first handle is the format 0 one. closeStreams
    * does nothing here because both ownership flags are still false.
    */
   public DeflateStream(Object var1, Object var2) {
      super(var2);
      if(var1 instanceof ProgressListener) {
         this.listener = (ProgressListener)var1;
      }

      this.format = 0;
      this.flushFlag = false;
      this.headerFlag = false;
      this.fastMode = false;
      this.keepHeader = false;
      this.autoInit = true;
      this.autoFlush3 = true;
      this.inputSize = 0;
      this.outputSize = 0;
      this.windowBits = 12;
      this.memLevel = 20;
      this.blockSize = 512;
      this.dataSize = 0L;
      this.setName(IntFormatter2.combineInts(0, 3, 73));
      this.initFormat();
      this.resetPhase();
      this.sourceBytes.clear();
      this.resultBytes.clear();
      this.inputFile.clear();
      this.outputFile.clear();
      this.outBuffer.clear();
      this.workBuf.clear();
      this.outBuf.clear();
      this.pendingIn.clear();
      this.prevBuf.clear();
      this.verifyBuf.clear();
      this.dictionary.clear();
      this.dictBuf.clear();
      this.headerBuf.clear();
      this.checksumBuf.clear();
      this.headerOut.clear();
      this.trailerIn.clear();
      this.closeStreams();
      this.totalIn = 0L;
      this.bytesDone = 0L;
      this.bufferSizeBits = 128;
      this.skipSizeCheck = false;
      this.useTemp = false;
      this.strategy = 0;
      this.maxValue = 0L;
      this.level3 = 0;
      this.blockBits = 64;
      this.mode = 0;
      this.hashBits = -1;
      this.encodeMode = 1;
      this.flushType = 0;
   }

   /**
    * Returns the handle's bit size from Bytes.getModulusBits; a CodecException becomes
    * CodedException 108.
    */
   public int getStreamSize() {
      try {
         if(false) {
            throw (CodecException)null;
         }

         return Bytes.getModulusBits(this.handle);
      } catch (CodecException var2) {
         throw new CodedException(108, IntFormatter2.combineInts(3, 41, 89));
      }
   }

   /**
    * Returns 0 for isDeflateRaw (strategy 6 with format 0), and for format 11 returns 1 with
    * keepHeader or 2 without; every other case returns 2. Any value other than 2 selects the
    * wrapped path in processBlock and initHandle, which uses CipherSpecBase headers, tags and
    * checksums.
    */
   public final int getWrapMode() {
      return this.isDeflateRaw() ? 0 : (this.format == 11 ? (this.keepHeader ? 1 : 2) : 2);
   }

   public byte[] getResultBytes() {
      return this.resultBytes.asBytes();
   }

   public void setHandleOption(int var1) {
      this.handle.setOption(var1);
   }

   /**
    * True when an explicit outputSize differs from the handle's own size; initHandle then applies
    * it through applyLevel.
    */
   public final boolean isOutputLimited() {
      return this.outputSize > 0 && this.outputSize != this.getStreamSize();
   }

   public final boolean isStoredRaw() {
      return this.strategy == 9 && this.format == 0;
   }

   /**
    * Runs the whole stream in the forward direction (flag true).
    */
   public void finishEncode() {
      this.processAll(true);
   }

   /**
    * Sets the handle's key bits; failure becomes CodedException 108.
    */
   public void applyLevel(int var1) {
      try {
         if(false) {
            throw (CodecException)null;
         }

         this.handle.setKeyBits(var1);
      } catch (CodecException var3) {
         throw new CodedException(108, IntFormatter2.combineInts(44, 41, 0));
      }
   }

   /**
    * Formats 6, 11 and 12. processBlock passes every buffered byte straight to the codec for
    * these, and handleCommand hides the buffer size command for them.
    */
   public final boolean isZipFormat() {
      return this.format == 6 || this.format == 11 || this.format == 12;
   }

   /**
    * Returns the leading block length in bytes: 12 for isDeflateRaw, windowBits for format 11, and
    * 8 or 24 for format 12 with encodeMode 0 or 1. Anything else falls through to var1 / 8, so a
    * 128-bit size gives 16.
    */
   public int computeBlockSize(int var1) {
      if(this.isDeflateRaw()) {
         return 12;
      } else if(this.format == 11) {
         return this.windowBits;
      } else if(this.format == 12) {
         if(this.encodeMode == 0) {
            return 8;
         }

         if(this.encodeMode == 1) {
            return 24;
         }
      }

      return var1 / 8;
   }

   /**
    * Resets phase so the next processBlock call starts a new run over the new bytes.
    */
   public void setSourceBytes(byte[] var1) {
      this.resetPhase();
      this.sourceBytes.setBytes(var1);
   }

   /**
    * Each branch matches one command token. A bare token queries the value and returns it as text;
    * otherwise the token's value is stored and "" is returned. A token that matches nothing, or
    * whose branch is gated off by the format checks, continues down the chain and ends in
    * Flags.handleCommand.
    */
   @Override
   public String handleCommand(ParamToken var1) {
      if(var1.matches(IntFormatter2.combineInts(97, 31, 79))) {
         if(var1.bare) {
            return StringBuilderUtil.newBuilder("").append(this.autoInit).toString();
         }

         this.autoInit = var1.getBoolValue();
         return "";
      } else if(var1.matches(IntFormatter2.combineInts(128, 32, 120))) {
         if(var1.bare) {
            return StringBuilderUtil.newBuilder("").append(this.autoFlush3).toString();
         }

         this.autoFlush3 = var1.getBoolValue();
         return "";
      } else if(var1.matches(IntFormatter2.combineInts(160, 9, 7)) && !this.isZipFormat()) {
         if(var1.bare) {
            // The query reports the effective size from getBufferSize, not the raw inputSize
            // field.
            return StringBuilderUtil.newBuilder("").append(this.getBufferSize()).toString();
         }

         this.inputSize = var1.parseIntValue();
         return "";
      } else if(var1.matches(IntFormatter2.combineInts(169, 7, 127))) {
         if(var1.bare) {
            // The query reports the effective size from getOutputSize, not the raw outputSize
            // field.
            return StringBuilderUtil.newBuilder("").append(this.getOutputSize()).toString();
         }

         this.outputSize = var1.parseIntValue();
         return "";
      } else if(var1.matches(IntFormatter2.combineInts(176, 9, 116)) && this.format != 6) {
         if(var1.bare) {
            return StringBuilderUtil.newBuilder("").append(this.flushFlag).toString();
         }

         this.flushFlag = var1.getBoolValue();
         return "";
      } else if(var1.matches(IntFormatter2.combineInts(185, 14, 14))) {
         if(var1.bare) {
            return StringBuilderUtil.newBuilder("").append(this.headerFlag).toString();
         }

         this.headerFlag = var1.getBoolValue();
         return "";
      } else if(var1.matches(IntFormatter2.combineInts(199, 9, 64))) {
         if(var1.bare) {
            return StringBuilderUtil.newBuilder("").append(this.blockBits).toString();
         }

         // Goes through setBlockBits so that modes 1 and 2 push the value into the handle.
         this.setBlockBits(var1.parseIntValue());
         return "";
      } else if(var1.matches(IntFormatter2.combineInts(208, 13, 70))) {
         if(var1.bare) {
            return StringBuilderUtil.newBuilder("").append(this.level3).toString();
         }

         this.level3 = var1.parseIntValue();
         return "";
      } else if(var1.matches(IntFormatter2.combineInts(221, 20, 52))) {
         if(var1.bare) {
            return StringBuilderUtil.newBuilder("").append(this.nameBuf.contents()).toString();
         }

         this.setName(var1.value);
         return "";
      } else {
         // The handle is rebuilt through initFormat only when the new value differs from the
         // current Flags.useAlternateMode; passing the same value changes nothing.
         if(var1.matches(IntFormatter2.combineInts(241, 19, 120))) {
            if(var1.bare) {
               return super.handleCommand(var1);
            }

            if(Flags.useAlternateMode != var1.getBoolValue()) {
               super.handleCommand(var1);
               this.initFormat();
            }

            return "";
         } else if(var1.matches(IntFormatter2.combineInts(260, 10, 119))) {
            if(var1.bare) {
               return StringBuilderUtil.newBuilder("").append(this.strategy).toString();
            }

            this.strategy = var1.parseIntValue();
            return "";
         } else if(var1.matches(IntFormatter2.combineInts(270, 15, 56))) {
            if(var1.bare) {
               return StringBuilderUtil.newBuilder("").append(this.dictBuf.contents()).toString();
            }

            this.dictBuf.set(var1.value);
            return "";
         } else if(!var1.matches(IntFormatter2.combineInts(285, 24, 113)) && !var1.matches(IntFormatter2.combineInts(309, 21, 54))) {
            if(var1.matches(IntFormatter2.combineInts(330, 18, 101))) {
               if(var1.bare) {
                  // The query builds headerOut from headerBuf only when headerOut is empty, so
                  // text set earlier takes precedence.
                  if(this.headerOut.length() <= 0 && this.headerBuf.length() > 0) {
                     ChallengeHelper.writeEncodedBytes(this.headerBuf.asBytes(), this.headerBuf.length(), this.headerOut);
                  }

                  return this.headerOut.contents();
               }

               this.headerOut.set(var1.value);
               return "";
            } else if(var1.matches(IntFormatter2.combineInts(348, 7, 123))) {
               // Setting clears checksumBuf and fills it from the value read as hex; the query
               // builds trailerIn from checksumBuf only when trailerIn is still empty.
               if(!var1.bare) {
                  this.checksumBuf.clear();
                  ChallengeHelper.writeDecodedHex(var1.value, this.checksumBuf);
                  return "";
               }

               if(this.trailerIn.length() <= 0 && this.checksumBuf.length() > 0) {
                  ChallengeHelper.writeEncodedBytes(this.checksumBuf.asBytes(), this.checksumBuf.length(), this.trailerIn);
               }

               return this.trailerIn.contents();
            } else if(var1.matches(IntFormatter2.combineInts(355, 13, 92))) {
               if(var1.bare) {
                  return StringBuilderUtil.newBuilder("").append(this.bufferSizeBits).toString();
               }

               this.bufferSizeBits = var1.parseIntValue();
               return "";
            } else if(var1.matches(IntFormatter2.combineInts(368, 14, 54))) {
               if(var1.bare) {
                  return StringBuilderUtil.newBuilder("").append(this.maxValue).toString();
               }

               this.maxValue = var1.getLongValue();
               return "";
            } else if(var1.matches(IntFormatter2.combineInts(382, 8, 90))) {
               if(var1.bare) {
                  return StringBuilderUtil.newBuilder("").append(this.windowBits).toString();
               }

               this.windowBits = var1.parseIntValue();
               return "";
            } else if(var1.matches(IntFormatter2.combineInts(390, 10, 39))) {
               if(var1.bare) {
                  return StringBuilderUtil.newBuilder("").append(this.keepHeader).toString();
               }

               this.keepHeader = var1.getBoolValue();
               return "";
            } else if(var1.matches(IntFormatter2.combineInts(400, 16, 88))) {
               if(var1.bare) {
                  return StringBuilderUtil.newBuilder("").append(this.getEncodeMode()).toString();
               }

               this.encodeMode = var1.parseIntValue();
               return "";
            } else if(var1.matches(IntFormatter2.combineInts(416, 11, 75))) {
               if(var1.bare) {
                  return StringBuilderUtil.newBuilder("").append(this.memLevel).toString();
               }

               this.memLevel = var1.parseIntValue();
               return "";
            } else if(var1.matches(IntFormatter2.combineInts(427, 14, 51))) {
               if(var1.bare) {
                  return StringBuilderUtil.newBuilder("").append(this.fastMode).toString();
               }

               this.fastMode = var1.getBoolValue();
               return "";
            } else if(var1.matches(IntFormatter2.combineInts(441, 17, 5))) {
               if(var1.bare) {
                  return StringBuilderUtil.newBuilder("").append(this.blockSize).toString();
               }

               this.blockSize = var1.parseIntValue();
               return "";
            } else if(var1.matches(IntFormatter2.combineInts(458, 15, 68))) {
               if(var1.bare) {
                  return StringBuilderUtil.newBuilder("").append(this.dataSize).toString();
               }

               this.dataSize = var1.getLongValue();
               return "";
            } else {
               return super.handleCommand(var1);
            }
         } else {
            if(var1.bare) {
               return StringBuilderUtil.newBuilder("").append(this.hashBits).toString();
            }

            this.hashBits = var1.parseIntValue();
            return "";
         }
      }
   }

   /**
    * Errors are passed to the listener when one is set; otherwise they are dropped.
    */
   @Override
   public void notifyError(int var1, String var2) {
      if(this.listener != null) {
         this.listener.onError(var1, var2);
      }

   }

   /**
    * Adds var1 to bytesDone and reports a percentage capped at 100, or -1 when totalIn is not
    * positive. For example, totalIn 1000 with 250 bytes done gives 25. Non-positive counts, such
    * as the -1 read result at end of stream, are ignored.
    */
   public void updateProgress(long var1) {
      if(var1 > 0L) {
         this.bytesDone += var1;
         int var3 = -1;
         if(this.totalIn > 0L) {
            var3 = (int)(100L * this.bytesDone / this.totalIn);
            if(var3 > 100) {
               var3 = 100;
            }
         }

         if(this.listener != null) {
            this.listener.onProgress(this.bytesDone, var3);
         }

      }
   }

   /**
    * Replaces the contents of headerBuf rather than adding to them.
    */
   public void appendInput(byte[] var1) {
      this.headerBuf.setBytes(var1);
   }

   /**
    * var1 picks the direction, var2 and var3 give the new bytes, and var4 marks the final call.
    * The first call of a run initialises the handle. Each call transforms whatever is not held
    * back, and the final call runs doFinal and resets phase.
    */
   public final byte[] processBlock(boolean var1, byte[] var2, int var3, boolean var4) {
      // Trailing tag length in bytes, for example 16 when bufferSizeBits is 128.
      int var5 = this.bufferSizeBits / 8;
      boolean var6 = this.isDeflateRaw();
      boolean var7 = this.isZipFormat();
      boolean var8 = this.getWrapMode() != 2;
      this.outBuffer.clear();
      // A call in the other direction from a running run drops back to phase 0, so the handle is
      // set up again for the new direction.
      if((this.phase == 2 || this.phase == 3) && this.phase != (var1?2:3)) {
         this.phase = 0;
      }

      // Collecting a leading block only applies to the reverse direction, so a forward call
      // restarts setup.
      if(var1 && this.phase == 1) {
         this.phase = 0;
      }

      // var9 is the granule used when holding bytes back: the buffer size in bytes, or blockSize
      // when strategy is 9.
      int var9 = this.getBufferSize() / 8;
      if(this.strategy == 9) {
         var9 = this.blockSize;
      }

      int var10 = this.computeBlockSize(this.getBufferSize());
      byte[] var11;
      int var13;
      if(this.phase == 0 || this.phase == 1) {
         // The leading block may arrive over several calls; phase 1 keeps the bytes collected so
         // far in pendingIn.
         if(this.flushFlag && !var1) {
            if(this.phase == 0) {
               this.pendingIn.clear();
               this.phase = 1;
            }

            // collect the leading block from the input before decoding starts
            int var12;
            for(var12 = 0; this.pendingIn.length() < var10 && var12 < var3; ++var12) {
               this.pendingIn.appendByte(var2[var12]);
            }

            if(this.pendingIn.length() < var10) {
               return Flags.EMPTY_BYTES;
            }

            // Only the bytes after the consumed prefix continue on as input for this call.
            var3 -= var12;
            var11 = new byte[var3];
            System.arraycopy(var2, var12, var11, 0, var3);
            var2 = var11;
         }

         // Consumes pendingIn and the settings to build codec, so the leading block must already
         // be complete.
         this.initHandle(var1);
         this.workBuf.clear();
         // In the forward direction with flushFlag, prevBuf is written ahead of the transformed
         // bytes, and the reverse direction with flushFlag reads its leading bytes back into
         // pendingIn.
         if(this.flushFlag && var1) {
            this.outBuffer.assignPrefix(this.prevBuf.asBytes(), this.prevBuf.length());
         }

         this.phase = var1?2:3;
      }

      this.workBuf.appendPrefix(var2, var3);
      // Keeps back the tag bytes plus at least one granule: var3 = (floor((len - tag) / var9) - 1)
      // * var9. For example, len 100, tag 16 and var9 16 give (5 - 1) * 16 = 64 bytes transformed
      // and 36 kept. A zero or negative result transforms nothing this call.
      if(var6 && !var1 && this.headerFlag) {
         var13 = this.workBuf.length() - var5;
         var3 = (var13 / var9 - 1) * var9;
      } else if(var8 && !var1 && this.headerFlag) {
         var13 = this.workBuf.length() - this.bufferSizeBits / 8;
         var3 = (var13 / var9 - 1) * var9;
      } else if(var7 || this.format == 8 && this.flushType == 2) {
         var3 = this.workBuf.length();
      } else {
         var13 = this.workBuf.length();
         var3 = (var13 / var9 - 1) * var9;
      }

      if(var3 > 0) {
         try {
            var11 = new byte[var3];
            // transform may write fewer bytes than it reads, so only its returned count is
            // appended.
            int var14 = this.codec.transform(this.workBuf.toByteArray(), 0, var3, var11, 0);
            this.outBuffer.appendPrefix(var11, var14);
         } catch (Exception var16) {
            throw new CodedException(105, CodedException.messageOf(var16));
         }

         // Only the var3 bytes that went into the codec leave workBuf; the held-back bytes stay
         // for the next call.
         this.workBuf.removeLeading(var3);
      }

      if(var4) {
         var13 = this.workBuf.length();
         // In the reverse wrapped direction with headerFlag, the last var5 bytes are the trailing
         // tag. Fewer bytes than that is error 128. setData receives workBuf.byteAt(var13), while
         // doFinal is given only the first var13 bytes.
         if(var8 && !var1 && this.headerFlag) {
            if(var13 < var5) {
               throw new CodedException(128, IntFormatter2.combineInts(1002, 17, 0));
            }

            var13 -= var5;
            ((ByteCodec)this.codec).setData(this.workBuf.byteAt(var13));
         }

         try {
            var11 = this.codec.doFinal(this.workBuf.toByteArray(), 0, var13);
            this.outBuffer.appendPrefix(var11, var11.length);
         } catch (Exception var15) {
            // Code 2001 from the codec is reported as 128 with its own message; any other code is
            // passed through with the original message.
            int var17 = CodedException.codeOf(var15);
            if(var17 == 2001) {
               throw new CodedException(128, IntFormatter2.combineInts(1019, 20, 122));
            }

            throw new CodedException(var17, CodedException.messageOf(var15));
         }

         // Resetting here makes the next call start a fresh run, with a new initHandle.
         this.resetPhase();
         // In the forward wrapped direction, the codec's getData result is kept in checksumBuf for
         // the trailer query, and is also appended to the output only when headerFlag is set.
         if(var8 && var1) {
            this.checksumBuf.clear();
            byte[] var18 = ((ByteCodec)this.codec).getData();
            if(this.headerFlag) {
               this.outBuffer.append(var18);
            }

            this.checksumBuf.setPrefixBytes(var18, var18.length);
         }
      }

      return this.outBuffer.toByteArray();
   }

   /**
    * Runs the whole stream in the reverse direction (flag false).
    */
   public void finish() {
      this.processAll(false);
   }

   /**
    * Sets the handle's window (failure is 107), resizes pendingIn and prevBuf to the matching
    * leading block length, and passes the same value to setOption.
    */
   public final void setHandleMode(int var1) {
      try {
         this.handle.setWindow(var1);
      } catch (CodecException var4) {
         throw new CodedException(107, IntFormatter2.combineInts(1194, 43, 67));
      }

      int var2 = this.computeBlockSize(var1);
      this.pendingIn.setLength(var2);
      this.prevBuf.setLength(var2);
      this.handle.setOption(var1);
   }

   /**
    * Strategy 6 is also the one strategy for which setStrategy leaves the handle's key size
    * unchanged.
    */
   public final boolean isDeflateRaw() {
      return this.strategy == 6 && this.format == 0;
   }

   /**
    * Opens the input and output for processAll and records which of them closeStreams may close.
    * When no output stream is supplied, an existing output file is refused with 111 unless
    * skipSizeCheck is set.
    */
   public final void prepareStreams() {
      this.totalIn = 0L;
      this.bytesDone = 0L;
      if(this.output == null && this.outputFile.length() > 0 && !this.skipSizeCheck && ChallengeHelper.fileExists(this.outputFile.contents())) {
         throw new CodedException(111, IntFormatter2.combineInts(640, 49, 98));
      } else {
         this.ownsInput = false;
         this.ownsOutput = false;
         boolean var1 = false;
         // Input order: a caller stream (owned only with autoInit), then the inputFile path (305
         // if missing), then sourceBytes in memory.
         if(this.input == null) {
            this.ownsInput = true;
            if(this.inputFile.length() > 0) {
               try {
                  this.input = new FileInputStream(this.inputFile.contents());
                  var1 = true;
               } catch (FileNotFoundException var5) {
                  throw new CodedException(305, StringBuilderUtil.appendError(var5, (new StringBuilder()).append(IntFormatter2.combineInts(689, 31, 120))));
               }
            } else {
               this.input = new ByteArrayInputStream(this.sourceBytes.asBytes());
            }
         } else {
            this.ownsInput = this.autoInit;
         }

         try {
            // File input uses the file length; any other stream uses available(), so a byte array
            // source reports its full length. Any failure leaves -1, and progress then reports -1
            // percent.
            this.totalIn = var1?ChallengeHelper.fileLength(this.inputFile.contents()):(long)this.input.available();
         } catch (Exception var4) {
            this.totalIn = -1L;
         }

         // Output order: a caller stream (owned only with autoFlush3), then the outputFile path
         // (306 if it cannot be opened), then an in-memory stream that closeStreams copies into
         // resultBytes.
         if(this.output == null) {
            this.ownsOutput = true;
            if(this.outputFile.length() > 0) {
               try {
                  this.output = new FileOutputStream(this.outputFile.contents());
               } catch (FileNotFoundException var3) {
                  throw new CodedException(306, StringBuilderUtil.appendError(var3, (new StringBuilder()).append(IntFormatter2.combineInts(720, 31, 99))));
               }
            } else {
               this.output = new ByteArrayOutputStream();
            }
         } else {
            this.ownsOutput = this.autoFlush3;
         }

      }
   }

   /**
    * Modes 0, 1 and 2 each parse their own handle; any other value is stored in mode but leaves
    * the handle unchanged. A parse failure becomes CodedException 101.
    */
   public void setMode(int var1) {
      this.mode = var1;

      try {
         if(this.mode == 0) {
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(85, 5, 11));
         } else if(this.mode == 1) {
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(90, 4, 14));
         } else if(this.mode == 2) {
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(94, 3, 33));
         }

      } catch (CodecException var3) {
         throw new CodedException(101, var3.getMessage());
      }
   }

   public void setName(String var1) {
      this.nameBuf.set(var1);
   }

   /**
    * Reads the input in 256 KiB chunks, writes each processBlock result, and then makes one final
    * processBlock call. Closing the streams in finally also copies in-memory output into
    * resultBytes when an error is thrown.
    */
   public final void processAll(boolean var1) {
      byte[] var2 = new byte[262144];
      ByteSink var3 = new ByteSink();
      this.prepareStreams();

      try {
         byte[] var4;
         int var5;
         do {
            var5 = this.input.read(var2);
            if(var5 > 0) {
               // With useTemp, forward output of each chunk is written through
               // ChallengeHelper.writeEncodedBytes, and reverse input of each chunk first goes
               // through Codec.transformBytes(8, ...).
               if(this.useTemp) {
                  var3.clear();
                  if(var1) {
                     var4 = this.processBlock(var1, var2, var5, false);
                     ChallengeHelper.writeEncodedBytes(var4, var4.length, var3);
                     this.output.write(var3.asBytes(), 0, var3.length());
                  } else {
                     var3.appendBytes(Codec.transformBytes(8, var2, 0, var5));
                     this.output.write(this.processBlock(var1, var3.asBytes(), var3.length(), false));
                  }
               } else {
                  this.output.write(this.processBlock(var1, var2, var5, false));
               }
            }

            this.updateProgress((long)var5);
         } while(var5 > 0);

         // A reverse run must have reached phase 3 by the end of input, except for format 6. Empty
         // input, or input shorter than the leading block, leaves phase 0 or 1 and fails with 112.
         if(var5 <= 0 && !var1 && this.phase != 3 && this.format != 6) {
            throw new CodedException(112, IntFormatter2.combineInts(1039, 22, 18));
         }

         // The final call with no new bytes flushes the held-back bytes and runs doFinal.
         var4 = this.processBlock(var1, Flags.EMPTY_BYTES, 0, true);
         if(this.useTemp && var1) {
            var3.clear();
            ChallengeHelper.writeEncodedBytes(var4, var4.length, var3);
         } else {
            var3.setBytes(var4);
         }

         this.output.write(var3.asBytes(), 0, var3.length());
      } catch (IOException var12) {
         // Any read or write IOException becomes CodedException 104 with the cause's message
         // appended.
         throw new CodedException(104, IntFormatter2.combineInts(1061, 31, 49) + CodedException.messageOf(var12));
      } finally {
         this.closeStreams();
      }
   }

   /**
    * Maps strategies to Bytes.setKeySize codes, for example 2 and 5 both to 3, and 3 and 7 both to
    * 4. Strategy 6 sets nothing, and any value outside 0..9 throws 101. phase is reset first.
    */
   public final void setStrategy(int var1) {
      this.resetPhase();
      switch(var1) {
      case 0:
         Bytes.setKeySize(this.handle, 1);
         break;
      case 1:
         Bytes.setKeySize(this.handle, 2);
         break;
      case 2:
      case 5:
         Bytes.setKeySize(this.handle, 3);
         break;
      case 3:
      case 7:
         Bytes.setKeySize(this.handle, 4);
         break;
      case 4:
         Bytes.setKeySize(this.handle, 5);
         break;
      default:
         throw new CodedException(101, IntFormatter2.combineInts(1092, 19, 120));
      case 6:
         break;
      case 8:
         Bytes.setKeySize(this.handle, 6);
         break;
      case 9:
         Bytes.setKeySize(this.handle, 7);
      }

   }

   /**
    * Maps flush types 0..4 to padding codes 2, 3, 1, 4 and 5; any other value passes -1 to the
    * handle instead of failing.
    */
   public final void setFlushMode(int var1) {
      this.resetPhase();
      int var2;
      if(var1 == 0) {
         var2 = 2;
      } else if(var1 == 1) {
         var2 = 3;
      } else if(var1 == 2) {
         var2 = 1;
      } else if(var1 == 3) {
         var2 = 4;
      } else if(var1 == 4) {
         var2 = 5;
      } else {
         var2 = -1;
      }

      Bytes.setPadding(this.handle, var2);
   }

   /**
    * Prepares handle and codec for one run in direction var1, checking the settings in order.
    * Format and mode checks and handle replacement come first. Strategy, flush and size settings
    * follow, then the key and leading block, the IV or processInput, header and tag settings, and
    * finally the codec.
    */
   public final void initHandle(boolean var1) {
      // With Flags.useAlternateMode, only formats 0 and 8 are allowed, and strategies 2 and 4 are
      // refused; both errors are 501.
      if(Flags.useAlternateMode && this.format != 0 && this.format != 8) {
         throw new CodedException(501, IntFormatter2.combineInts(1237, 37, 96));
      } else if(Flags.useAlternateMode && (this.strategy == 4 || this.strategy == 2)) {
         throw new CodedException(501, IntFormatter2.combineInts(1274, 53, 90));
      } else {
         // With Flags.useAlternateMode and a dictionary, nameBuf must equal one of five fixed
         // names; otherwise 501 is thrown with a message built from the name.
         if(Flags.useAlternateMode && this.dictionary.length() > 0 && !this.nameBuf.sameAs(IntFormatter2.combineInts(1327, 9, 31)) && !this.nameBuf.sameAs(IntFormatter2.combineInts(1336, 11, 47)) && !this.nameBuf.sameAs(IntFormatter2.combineInts(1347, 11, 113)) && !this.nameBuf.sameAs(IntFormatter2.combineInts(1358, 11, 13)) && !this.nameBuf.sameAs(IntFormatter2.combineInts(1369, 4, 79))) {
            ByteSink var12 = new ByteSink();
            var12.appendFormat(IntFormatter2.combineInts(1373, 116, 8), new Object[]{this.nameBuf.contents()});
            var12.append(IntFormatter2.combineInts(1489, 6, 13));
            var12.append(IntFormatter2.combineInts(1495, 53, 108));
            throw new CodedException(501, var12.contents());
         } else {
            if(this.format == 7) {
               // Format 7 in mode 0 refuses buffer sizes above 2048 bits for flush types 0, 3 and
               // 4 (error 119).
               if(this.mode == 0 && this.getBufferSize() > 2048 && (this.flushType == 0 || this.flushType == 3 || this.flushType == 4)) {
                  throw new CodedException(119, IntFormatter2.combineInts(578, 20, 71));
               }

               this.setBlockBits(this.blockBits);
               if(this.mode == 1) {
                  ((CipherParams2)this.handle).initialCounter = this.level3;
               }
            } else if(this.format == 12) {
               ((BlockHandle)this.handle).encodeMode = this.getEncodeMode();

               try {
                  ((BlockHandle)this.handle).setMemLevel(this.memLevel);
               } catch (CodecException var11) {
                  throw new CodedException(130, IntFormatter2.combineInts(598, 42, 120));
               }
            }

            boolean var2 = this.isDeflateRaw();
            boolean var3 = this.getWrapMode() != 2;
            // On the wrapped path the handle is replaced by one of three parsed handles, chosen by
            // isDeflateRaw and fastMode. A CodecException here leaves the previous handle in
            // place.
            if(var3) {
               try {
                  if(var2) {
                     if(!Flags.useAlternateMode && this.fastMode) {
                        this.handle = Bytes.parseKeyWithSize(IntFormatter2.combineInts(770, 7, 29), 3);
                        this.applyLevel(256);
                     } else {
                        this.handle = Bytes.parseKey(IntFormatter2.combineInts(777, 7, 0));
                     }
                  } else {
                     this.handle = Bytes.parseKey(IntFormatter2.combineInts(784, 17, 119));
                  }
               } catch (CodecException var14) {
                  ;
               }
            } else if(this.format == 0 && !Flags.useAlternateMode && this.fastMode) {
               try {
                  this.handle = Bytes.parseKeyWithSize(IntFormatter2.combineInts(801, 3, 66), 3);
               } catch (CodecException var13) {
                  throw new CodedException(101, var13.getMessage());
               }
            }

            // These run after any replacement above, so they configure the handle that builds the
            // codec.
            this.setStrategy(this.strategy);
            this.setFlushMode(this.flushType);
            if(this.isOutputLimited()) {
               this.applyLevel(this.outputSize);
            }

            if(this.hasInputLimit()) {
               this.setHandleMode(this.inputSize);
            }

            try {
               // var4 is the key length in bytes and var5 the leading block length in bytes.
               int var4 = this.getOutputSize() / 8;
               int var5 = this.computeBlockSize(this.getBufferSize());
               if(this.dictionary.length() > 0) {
                  // derive the key bytes and the initial block from the passphrase
                  byte[] var6 = new byte[var4];
                  byte[] var7 = new byte[var5];
                  // The name check runs before any derivation work and can throw 101.
                  this.validateAlgorithm();
                  ByteSink var8 = new ByteSink();
                  // The name is normalised by removing '-' and '_' and upper-casing; the result is
                  // the KDF algorithm.
                  var8.set(this.nameBuf.contents());
                  var8.replaceAll("-", "");
                  var8.replaceAll("_", "");
                  var8.set(var8.contents().toUpperCase(new Locale("")));
                  // An unset hashBits (-1) becomes 10, or 10000 when the normalised name contains
                  // a fixed substring.
                  int var9 = this.hashBits;
                  if(var9 == -1) {
                     var9 = 10;
                     if(var8.indexOf(IntFormatter2.combineInts(804, 4, 39)) >= 0) {
                        var9 = 10000;
                     }
                  }

                  ByteSink var10 = new ByteSink();
                  if(this.dictBuf.length() >= 2 && ChallengeHelper.isAlphanumeric(this.dictBuf.charAt(0)) && ChallengeHelper.isAlphanumeric(this.dictBuf.charAt(1))) {
                     var10.setBytes(Codec.transformBytes(8, this.dictBuf.asBytes()));
                  }

                  KeyDerivationFunction var15 = new KeyDerivationFunction();
                  if(var10.length() > 0) {
                     var15.iv = var10.asBytes();
                  }

                  var15.algorithm = var8.contents();
                  var15.plaintextContent = this.dictionary.contents();
                  // Fills var6 with key bytes and var7 with the leading block; their first var4
                  // and var5 bytes replace outBuf and pendingIn.
                  var15.transform(var9, var6, var7, false);
                  this.pendingIn.setPrefixBytes(var7, var5);
                  this.outBuf.setPrefixBytes(var6, var4);
               }

               // prevBuf and verifyBuf still hold the previous run's block and key here, because
               // prevBuf is only extended below. A forward isDeflateRaw run repeating both is
               // refused with 129.
               if(var2 && var1 && this.prevBuf.matchesBytes(this.pendingIn.asBytes(), this.pendingIn.length()) && this.verifyBuf.matchesBytes(this.outBuf.asBytes(), this.outBuf.length())) {
                  throw new CodedException(129, IntFormatter2.combineInts(808, 39, 66));
               }

               if(this.outBuf.length() <= 0) {
                  throw new CodedException(102, IntFormatter2.combineInts(847, 17, 94));
               }

               Bytes.setKeyExtra(this.handle, this.outBuf.asBytes());
               // Except for format 6 and strategies 1 and 9, an empty block is refused with 103 in
               // the reverse direction. In the forward direction it is filled through
               // ChallengeHelper.writeIntValue with var5.
               this.prevBuf.append(this.pendingIn);
               if(this.format != 6 && this.strategy != 1 && this.strategy != 9 && this.prevBuf.length() <= 0) {
                  if(!var1) {
                     throw new CodedException(103, IntFormatter2.combineInts(864, 21, 91));
                  }

                  ChallengeHelper.writeIntValue(this.prevBuf, var5);
               }

               // The wrapped path gives the block to processInput (a false result is 123); the
               // other path sets it as the handle's IV.
               if(this.prevBuf.length() > 0) {
                  if(var3) {
                     if(!((CipherSpecBase)this.handle).processInput(this.prevBuf.asBytes())) {
                        throw new CodedException(123, IntFormatter2.combineInts(885, 52, 70));
                     }
                  } else {
                     this.handle.setIv(this.prevBuf.asBytes());
                  }
               }

               this.applyFlushMode();
               if(var3) {
                  // headerOut text must pass ChallengeHelper.isHex (else 127) and then replaces
                  // headerBuf.
                  if(this.headerOut.length() > 0) {
                     if(!ChallengeHelper.isHex(this.headerOut.contents())) {
                        throw new CodedException(127, IntFormatter2.combineInts(937, 39, 70));
                     }

                     this.headerBuf.clear();
                     ChallengeHelper.writeDecodedHex(this.headerOut.contents(), this.headerBuf);
                  }

                  ((CipherSpecBase)this.handle).setHeader(this.headerBuf.asBytes());
                  // A forward isDeflateRaw run remembers its key for the repeat check. A reverse
                  // run needs the tag either from checksumBuf or from the stream; without
                  // headerFlag and with a positive bufferSizeBits, 126 is thrown.
                  if(var1) {
                     if(var2) {
                        this.verifyBuf.set(this.outBuf.contents());
                     }
                  } else if(this.checksumBuf.length() > 0) {
                     try {
                        if(false) {
                           throw (CodecException)null;
                        }

                        ((CipherSpecBase)this.handle).checksum = this.checksumBuf.asBytes();
                     } catch (CodecException var17) {
                        throw new CodedException(125, CodedException.messageOf(var17));
                     }
                  } else if(!this.headerFlag && this.bufferSizeBits > 0) {
                     throw new CodedException(126, IntFormatter2.combineInts(976, 26, 42));
                  }

                  // Tag bits are applied whenever bufferSizeBits is 0 or more.
                  if(this.bufferSizeBits >= 0) {
                     try {
                        if(false) {
                           throw (CodecException)null;
                        }

                        ((CipherSpecBase)this.handle).setTagBits(this.bufferSizeBits);
                     } catch (CodecException var18) {
                        throw new CodedException(125, CodedException.messageOf(var18));
                     }
                  }
               }

               if(var3) {
                  if(this.keepHeader) {
                     ((GcmBlockCipher)this.handle).initialCounter = this.maxValue;
                  }

                  // The codec comes from the CipherSpecBase factory that matches var1.
                  this.codec = var1?((CipherSpecBase)this.handle).createEncryptor():((CipherSpecBase)this.handle).createDecryptor();
               } else {
                  // The codec is built from the handle's key and iv. Stored-raw runs copy
                  // blockSize and dataSize into it.
                  if(this.format == 11) {
                     ((HashSpec)this.handle).totalBits = this.maxValue;
                  }

                  this.codec = var1?this.handle.createEncryptor(this.handle.key, this.handle.iv):this.handle.createDecryptor(this.handle.key, this.handle.iv);
                  if(this.isStoredRaw()) {
                     DeflateState2 var19 = (DeflateState2)this.codec;
                     var19.blockSize = this.blockSize;
                     var19.dataSize = this.dataSize;
                  }
               }
            } catch (CodecException var16) {
               // Any remaining CodecException is rethrown wrapped in a CodedException.
               throw new CodedException(var16);
            }

         }
      }
   }

   /**
    * Closes and nulls only owned streams, so a caller stream that is not owned stays in place for
    * the next run. In-memory output is copied into resultBytes before its stream is closed. An
    * IOException becomes 304.
    */
   public final void closeStreams() {
      try {
         if(this.ownsInput && this.input != null) {
            this.input.close();
            this.input = null;
         }

         if(this.ownsOutput && this.output != null) {
            if(this.output instanceof ByteArrayOutputStream) {
               this.resultBytes.setBytes(((ByteArrayOutputStream)this.output).toByteArray());
            }

            this.output.close();
            this.output = null;
         }

      } catch (IOException var2) {
         throw new CodedException(304, IntFormatter2.combineInts(751, 19, 7));
      }
   }

   /**
    * The handle's bit count from Bytes.getPrivateBits, used as the default buffer size.
    */
   public final int getHandleValue() {
      return Bytes.getPrivateBits(this.handle);
   }

   public final void resetPhase() {
      this.phase = 0;
   }

   /**
    * Chosen by strategy, not flush type: strategies 5 and 7 set option 8, strategies 2 and 3 set
    * the current buffer size, and all others leave the handle unchanged.
    */
   public final void applyFlushMode() {
      switch(this.strategy) {
      case 2:
      case 3:
      case 5:
      case 7:
         this.setHandleOption(this.strategy == 5 || this.strategy == 7?8:this.getBufferSize());
      }
   }

   /**
    * True when an explicit inputSize differs from the handle's own value; initHandle then applies
    * it through setHandleMode.
    */
   public final boolean hasInputLimit() {
      return this.inputSize > 0 && this.inputSize != this.getHandleValue();
   }

   /**
    * Passes when the lower-cased name starts with a fixed prefix and contains one of seven fixed
    * substrings, or equals one of three fixed names; otherwise throws 101.
    */
   public final void validateAlgorithm() {
      ByteSink var1 = new ByteSink();
      var1.set(this.nameBuf.contents());
      var1.set(var1.contents().toLowerCase(new Locale("")));
      if(var1.indexOf(IntFormatter2.combineInts(1111, 4, 92)) != 0 || var1.indexOf(IntFormatter2.combineInts(1115, 9, 90)) < 0 && var1.indexOf(IntFormatter2.combineInts(1124, 4, 57)) < 0 && var1.indexOf(IntFormatter2.combineInts(1128, 3, 122)) < 0 && var1.indexOf(IntFormatter2.combineInts(1131, 6, 53)) < 0 && var1.indexOf(IntFormatter2.combineInts(1137, 6, 79)) < 0 && var1.indexOf(IntFormatter2.combineInts(1143, 6, 56)) < 0 && var1.indexOf(IntFormatter2.combineInts(1149, 6, 47)) < 0) {
         if(!var1.contentEquals(IntFormatter2.combineInts(1155, 4, 19)) && !var1.contentEquals(IntFormatter2.combineInts(1159, 3, 76)) && !var1.contentEquals(IntFormatter2.combineInts(1162, 3, 108))) {
            throw new CodedException(101, IntFormatter2.combineInts(1165, 29, 78));
         }
      }
   }

   /**
    * In mode 2 the value becomes the handle's tagBits, and in mode 1 its nonceLength; in mode 0 it
    * is only stored.
    */
   public void setBlockBits(int var1) {
      this.blockBits = var1;
      if(this.mode == 2) {
         ((BlockCipherSpec)this.handle).tagBits = var1;
      } else if(this.mode == 1) {
         ((CipherParams2)this.handle).nonceLength = var1;
      }
   }

   /**
    * Effective buffer size in bits: the handle's own value when inputSize is 0.
    */
   public int getBufferSize() {
      return this.inputSize == 0?this.getHandleValue():this.inputSize;
   }

   /**
    * Sets the leading block for the next run directly, and resets phase so initHandle uses it.
    */
   public void setPreset(byte[] var1) {
      this.resetPhase();
      this.pendingIn.setBytes(var1);
   }

   /**
    * Effective output size in bits: the handle's own value when outputSize is 0.
    */
   public int getOutputSize() {
      return this.outputSize == 0?this.getStreamSize():this.outputSize;
   }

   /**
    * Each format from 0 to 12 parses its own handle, except format 7, which delegates to setMode
    * and needs mode 0, 1 or 2. Other formats, and any parse failure, throw 101.
    */
   public void initFormat() {
      try {
         switch(this.format) {
         case 0:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(473, 3, 46));
            return;
         case 1:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(501, 8, 47));
            return;
         case 2:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(516, 5, 34));
            return;
         case 3:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(476, 3, 41));
            return;
         case 4:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(479, 4, 113));
            return;
         case 5:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(483, 3, 82));
            return;
         case 6:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(486, 3, 86));
            return;
         case 7:
            if(this.mode != 0 && this.mode != 1 && this.mode != 2) {
               throw new CodedException(101, IntFormatter2.combineInts(521, 21, 110));
            }

            this.setMode(this.mode);
            return;
         case 8:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(497, 4, 29));
            return;
         case 9:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(509, 7, 23));
            return;
         case 10:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(542, 8, 103));
            return;
         case 11:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(489, 8, 60));
            return;
         case 12:
            this.handle = Bytes.parseKey(IntFormatter2.combineInts(550, 7, 52));
            return;
         default:
            throw new CodedException(101, IntFormatter2.combineInts(557, 21, 30));
         }
      } catch (CodecException var2) {
         throw new CodedException(101, var2.getMessage());
      }
   }

   public int getEncodeMode() {
      return this.encodeMode;
   }

}
