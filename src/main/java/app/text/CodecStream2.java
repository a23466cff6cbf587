/*
 * Holds key material in three stages and a set of byte buffers set through text commands, then
 * drives an Engine to load a key, export its public part and check a signature over data read from
 * a file, a byte buffer or a caller's stream. handleCommand reads or writes fields from get/set
 * tokens, processFile decodes a key and copies the exported payload into the stages, and
 * runWithInput or runStage picks a stage, or a pending certificate chain, to initialise the engine
 * with. computeResult opens the streams, verifies the data directly or hashes it into outputBuffer
 * before passing digest and signature to the engine, and closes the streams in a finally block.
 * openStreams and closeStreams share ownership flags that decide which streams this object closes.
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

public class CodecStream2 extends Flags
{
  /**
   * Key stage read by runWithInput; processFile fills it only when the exported payload carries a
   * non-empty private scalar.
   */
  public Certificate2 primaryStage;
  /**
   * Key stage read by runStage(false); processFile overwrites it on every successful export.
   */
  public Certificate2 secondaryStage;
  /**
   * Key stage read by runStage(true); like secondaryStage, processFile refreshes it on every
   * export.
   */
  public Certificate2 tertiaryStage;
  public ByteSink inputBuffer;
  /**
   * Holds the digest that computeResult hashes from the input stream, or a digest set beforehand
   * when no input source is configured.
   */
  public ByteSink outputBuffer;
  public ByteSink scratchBuffer;
  public ByteSink workBuffer;
  public ByteSink tokenBuffer;
  /**
   * Receives the bytes of an in-memory output stream when closeStreams closes it, so the output
   * survives the stream being dropped.
   */
  public ByteSink decodedBuffer;
  public ByteSink outputPath;
  public LogSink listener;
  public InputStream inputStream;
  public OutputStream outputStream;
  /**
   * True when closeStreams must close outputStream; openStreams sets it when it creates the
   * stream, or copies autoCloseOutput when the caller supplied one.
   */
  public boolean ownsOutput;
  public ByteSink inputPath;
  public ByteSink inputData;
  /**
   * Certificate chain used instead of primaryStage when that stage is empty; converted through
   * toEngineBlock.
   */
  public CertificateChain pendingInput;
  /**
   * Certificate chain used instead of secondaryStage when that stage is empty and runStage is not
   * asked for the tertiary stage.
   */
  public CertificateChain pendingOutput;
  /**
   * Same role as ownsOutput, for inputStream.
   */
  public boolean ownsInput;
  public ByteSink nameBuffer;
  public ByteSink valueBuffer;
  public ByteSink dataBuffer;
  public ByteSink passwordBuffer;
  public ByteSink extraBuffer;
  public ByteSink resultBuffer;
  public ByteSink headerBuffer;
  public ByteSink trailerBuffer;
  public ByteSink keyBuffer;
  public ByteSink ivBuffer;
  public ByteSink saltBuffer;
  public ByteSink paramsBuffer;
  public ByteSink cacheBuffer;
  public ByteSink seedBuffer;
  public int compressionLevel;
  public int blockSize;
  public int flags2;
  /**
   * Copied into ownsInput when the caller supplies inputStream, so a caller stream is closed only
   * while this is true.
   */
  public boolean autoCloseInput;
  public boolean autoCloseOutput;
  public boolean strictMode2;
  public Engine engine;
  public int minVersion;
  public int variant;
  /**
   * Expected input length in bytes for progress reporting; 0 means unknown, and -1 means reading
   * the length failed.
   */
  public long totalSize;
  public long bytesProcessed;
  public boolean useAlternateEncoding;
  /**
   * When true, openStreams writes over an existing output file instead of refusing it.
   */
  public boolean skipSizeCheck;
  public static final String INITIAL_MODE;
  public static final String MODE_NAME_0;
  public static final String MODE_NAME_1;
  public static final String MODE_NAME_2;
  public static final String MODE_NAME_3_5;
  public static final String MODE_NAME_4_6;
  public static final String MODE_NAME_10;
  public static final String MODE_NAME_9;
  public static final String MODE_NAME_8;
  public static final String MODE_NAME_7;
  
  public CodecStream2(Object callback, Object context)
  {
    // The clears and resets below run after every buffer exists, so each field starts empty even
    // if ByteSink or Certificate2 construction leaves data behind.
    super(context);
    this.primaryStage = new Certificate2();
    this.secondaryStage = new Certificate2();
    this.tertiaryStage = new Certificate2();
    this.inputBuffer = new ByteSink();
    this.outputBuffer = new ByteSink();
    this.scratchBuffer = new ByteSink();
    this.workBuffer = new ByteSink();
    this.tokenBuffer = new ByteSink();
    this.decodedBuffer = new ByteSink();
    this.outputPath = new ByteSink();
    this.listener = null;
    this.inputStream = null;
    this.outputStream = null;
    this.ownsOutput = false;
    this.inputPath = new ByteSink();
    this.inputData = new ByteSink();
    this.pendingInput = null;
    this.pendingOutput = null;
    this.ownsInput = false;
    this.nameBuffer = new ByteSink();
    this.valueBuffer = new ByteSink();
    this.dataBuffer = new ByteSink();
    this.passwordBuffer = new ByteSink();
    this.extraBuffer = new ByteSink();
    this.resultBuffer = new ByteSink();
    this.headerBuffer = new ByteSink();
    this.trailerBuffer = new ByteSink();
    this.keyBuffer = new ByteSink();
    this.ivBuffer = new ByteSink();
    this.saltBuffer = new ByteSink();
    this.paramsBuffer = new ByteSink();
    this.cacheBuffer = new ByteSink();
    this.seedBuffer = new ByteSink();
    // Any callback that is not a LogSink is ignored, leaving listener null so notifyError and
    // updateProgress report nothing.
    if ((callback instanceof LogSink)) {
      this.listener = ((LogSink)callback);
    }
    this.valueBuffer.clear();
    this.nameBuffer.clear();
    this.dataBuffer.clear();
    this.extraBuffer.clear();
    this.passwordBuffer.clear();
    this.headerBuffer.clear();
    this.trailerBuffer.clear();
    this.keyBuffer.clear();
    this.ivBuffer.clear();
    this.saltBuffer.clear();
    this.paramsBuffer.clear();
    this.compressionLevel = 0;
    this.blockSize = 256;
    this.flags2 = 0;
    this.autoCloseInput = true;
    this.autoCloseOutput = true;
    this.strictMode2 = false;
    // The engine is built from a parsed document and then put into encode mode before reset, so
    // reset sees the final mode.
    this.engine = new Engine(ChallengeHelper.parseDocument(StringTable2.decodeValue(111, 5, 122)));
    setDecodeMode(false);
    this.engine.reset();
    this.primaryStage.clear();
    this.secondaryStage.clear();
    this.tertiaryStage.clear();
    this.outputBuffer.clear();
    this.inputBuffer.clear();
    this.scratchBuffer.clear();
    this.inputData.clear();
    this.inputPath.clear();
    this.outputPath.clear();
    this.workBuffer.clear();
    this.engine.setStrictMode(false);
    // Streams are still null here, so this only makes the ownership state consistent before first
    // use.
    closeStreams();
    this.tokenBuffer.set(INITIAL_MODE);
    this.minVersion = 1;
    this.variant = 2;
    this.totalSize = 0L;
    this.bytesProcessed = 0L;
    this.useAlternateEncoding = false;
    this.skipSizeCheck = false;
  }
  
  /**
   * Converts a certificate chain into an engine key block; any exception from the conversion,
   * whatever its type, becomes ProcessingError 121.
   */
  public static KeyPayload toEngineBlock(CertificateChain chain)
  {
    try
    {
      return (KeyPayload)CertUtil.buildEcKeyData(chain);
    }
    catch (Exception e) {}
    throw new ProcessingError(121, StringTable2.decodeValue(575, 61, 85));
  }
  
  public boolean isEngineReady()
  {
    return this.engine.isReady();
  }
  
  /**
   * Closes only the streams this object owns, clearing each reference after closing. An in-memory
   * output is copied into decodedBuffer first, because its bytes are unreachable once the
   * reference is dropped. An IOException from either close becomes ProcessingError 304, and an
   * input close failure skips the output close.
   */
  public final void closeStreams()
  {
    try
    {
      if (this.ownsInput)
      {
        if (this.inputStream != null)
        {
          this.inputStream.close();
          this.inputStream = null;
        }
      }
      if (this.ownsOutput) {
        if (this.outputStream != null)
        {
          if ((this.outputStream instanceof ByteArrayOutputStream)) {
            this.decodedBuffer.setBytes(((ByteArrayOutputStream)this.outputStream).toByteArray());
          }
          this.outputStream.close();
          this.outputStream = null;
        }
      }
    }
    catch (IOException e)
    {
      throw new ProcessingError(304, StringTable2.decodeValue(943, 19, 33));
    }
  }
  
  public void setBlockSize(int size)
  {
    this.engine.setBlockSize(size);
  }
  
  @Override
  public String handleCommand(ParamToken token)
  {
    boolean matched = token.matches(StringTable2.decodeValue(116, 31, 5));
    if (matched)
    {
      if (token.bare) {
        return "" + this.autoCloseInput;
      }
      this.autoCloseInput = token.getBoolValue();
      return "";
    }
    if (token.matches(StringTable2.decodeValue(147, 32, 53)))
    {
      if (token.bare) {
        return "" + this.autoCloseOutput;
      }
      this.autoCloseOutput = token.getBoolValue();
      return "";
    }
    if ((token.bare) && (token.matches(StringTable2.decodeValue(179, 5, 104))))
    {
      // Modes 3 and 5 share one label, as do 4 and 6; any mode outside 0 to 10 yields an empty
      // string.
      int mode = getEngineMode();
      String label = "";
      if (mode == 0) {
        label = MODE_NAME_0;
      } else if (mode == 1) {
        label = MODE_NAME_1;
      } else if (mode == 2) {
        label = MODE_NAME_2;
      } else if ((mode == 3) || (mode == 5)) {
        label = MODE_NAME_3_5;
      } else if ((mode == 4) || (mode == 6)) {
        label = MODE_NAME_4_6;
      } else if (mode == 10) {
        label = MODE_NAME_10;
      } else if (mode == 9) {
        label = MODE_NAME_9;
      } else if (mode == 8) {
        label = MODE_NAME_8;
      } else if (mode == 7) {
        label = MODE_NAME_7;
      }
      return "" + label;
    }
    if ((token.bare) && (token.matches(StringTable2.decodeValue(184, 7, 107))))
    {
      // Reports the key size in bits: byte length times 8, for example 32 bytes gives 256, except
      // mode 2, which reports 521 directly.
      int byteLength = KeyPayload.byteLength(getEngineMode());
      return "" + (getEngineMode() == 2 ? 521 : byteLength * 8);
    }
    if (token.matches(StringTable2.decodeValue(191, 13, 36)))
    {
      if (token.bare) {
        return "" + this.nameBuffer.contents();
      }
      this.nameBuffer.set(token.value);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(204, 12, 58)))
    {
      if (token.bare) {
        return "" + this.valueBuffer.contents();
      }
      this.valueBuffer.set(token.value);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(216, 8, 69)))
    {
      if (token.bare) {
        return "" + this.passwordBuffer.contents();
      }
      this.passwordBuffer.set(token.value);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(224, 7, 77)))
    {
      if (token.bare)
      {
        // Returns the data buffer in encoded text form rather than raw bytes, so binary content
        // can be shown as a string.
        ByteSink encoded = new ByteSink();
        ChallengeHelper.writeEncodedBytes(this.dataBuffer.asBytes(), this.dataBuffer.length(), encoded);
        return "" + encoded.contents();
      }
      // Goes through loadStringInto, so a value whose first two characters pass the alphanumeric
      // check is stored hex-decoded.
      loadStringInto(token.value, this.dataBuffer);
      return "";
    }
    if ((token.matches(StringTable2.decodeValue(231, 7, 60))) && (!token.bare))
    {
      loadStringInto(token.value, this.extraBuffer);
      return "";
    }
    // A second setting name that writes the same dataBuffer as the one above, but cannot be read
    // back.
    if ((token.matches(StringTable2.decodeValue(238, 7, 21))) && (!token.bare))
    {
      loadStringInto(token.value, this.dataBuffer);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(245, 11, 17)))
    {
      if (token.bare) {
        // Both reading branches pass enabled as false, so finalizeOutput never demands a private
        // key on this path.
        return "" + finalizeOutput(false, false);
      }
      processFile(token.value);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(256, 10, 105)))
    {
      if (token.bare) {
        return "" + finalizeOutput(false, true);
      }
      processFile(token.value);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(266, 19, 39)))
    {
      if (token.bare) {
        return super.handleCommand(token);
      }
      boolean alternate = token.getBoolValue();
      // Acts only when the value actually changes: the parent records the new mode, a fresh engine
      // replaces the old one, and decode mode is turned on if alternate mode is now set or flags
      // is 0.
      if (Flags.useAlternateMode != alternate)
      {
        super.handleCommand(token);
        this.engine = new Engine(ChallengeHelper.parseDocument(StringTable2.decodeValue(285, 5, 77)));
        setDecodeMode((Flags.useAlternateMode) || (this.flags == 0));
      }
      return "";
    }
    if ((token.matches(StringTable2.decodeValue(290, 17, 56))) && (!token.bare))
    {
      loadStringInto(token.value, this.headerBuffer);
      return "";
    }
    if ((token.matches(StringTable2.decodeValue(307, 16, 8))) && (!token.bare))
    {
      loadStringInto(token.value, this.trailerBuffer);
      return "";
    }
    if ((token.matches(StringTable2.decodeValue(323, 16, 44))) && (!token.bare))
    {
      loadStringInto(token.value, this.keyBuffer);
      return "";
    }
    if ((token.matches(StringTable2.decodeValue(339, 17, 125))) && (!token.bare))
    {
      loadStringInto(token.value, this.ivBuffer);
      return "";
    }
    if ((token.matches(StringTable2.decodeValue(356, 18, 78))) && (!token.bare))
    {
      loadStringInto(token.value, this.saltBuffer);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(374, 19, 123)))
    {
      if (token.bare) {
        return this.paramsBuffer.contents();
      }
      this.paramsBuffer.set(token.value);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(393, 22, 92)))
    {
      if (token.bare) {
        return "" + this.flags;
      }
      // Decode mode is the inverse of the token value and is set before the parent handles the
      // same token.
      setDecodeMode(!token.getBoolValue());
      super.handleCommand(token);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(415, 20, 55)))
    {
      if (token.bare) {
        return "" + this.compressionLevel;
      }
      this.compressionLevel = token.parseIntValue();
      return "";
    }
    if ((!token.bare) && (token.matches(StringTable2.decodeValue(435, 15, 67))))
    {
      loadStringInto(token.value, this.cacheBuffer);
      return "";
    }
    if ((!token.bare) && (token.matches(StringTable2.decodeValue(450, 16, 44))))
    {
      loadStringInto(token.value, this.seedBuffer);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(466, 19, 30)))
    {
      if (token.bare) {
        return "" + this.engine.getFlag();
      }
      boolean flag = token.getBoolValue();
      this.engine.setFlag(flag);
      return "";
    }
    if (token.matches(StringTable2.decodeValue(485, 17, 117)))
    {
      if (token.bare) {
        return "" + this.blockSize;
      }
      this.blockSize = token.parseIntValue();
      return "";
    }
    if (token.matches(StringTable2.decodeValue(502, 11, 44)))
    {
      if (token.bare) {
        return "" + this.flags2;
      }
      this.flags2 = token.parseIntValue();
      return "";
    }
    if ((!token.bare) && (token.matches(StringTable2.decodeValue(513, 12, 34))))
    {
      // The text is loaded like other byte settings, so hex text becomes raw bytes before being
      // handed to the signer as its context.
      String text = token.value;
      ByteSink contextBytes = new ByteSink();
      loadStringInto(text, contextBytes);
      Engine activeEngine = this.engine;
      byte[] bytes = contextBytes.asBytes();
      // prepare runs before the cast so the engine's implementation object exists when the context
      // is assigned.
      activeEngine.prepare();
      ((EdDsaSigner)activeEngine.impl).context = bytes;
      return "";
    }
    if (token.matches(StringTable2.decodeValue(525, 24, 125)))
    {
      if (token.bare) {
        return "" + this.strictMode2;
      }
      this.strictMode2 = token.getBoolValue();
      return "";
    }
    return super.handleCommand(token);
  }
  
  /**
   * Returns the signer's public key in encoded text form, or the encoding of an empty array when
   * no public part is present. When enabled is true a missing private key raises ProcessingError
   * 702 before anything is written.
   */
  public String finalizeOutput(boolean enabled, boolean alternate)
  {
    ByteSink result = this.resultBuffer;
    Engine activeEngine = this.engine;
    activeEngine.prepare();
    EdDsaSigner signer = (EdDsaSigner)activeEngine.impl;
    if ((enabled) && (!signer.keyData.hasPrivateKey()))
    {
      throw new ProcessingError(702, Strings.joinInts(908, 16, 36));
    }
    byte[] secret = signer.keyData.publicX;
    result.setBytes(secret == null ? EdDsaSigner.EMPTY_BYTES : secret);
    // Encodes resultBuffer into itself, replacing the raw key bytes with their text form.
    ChallengeHelper.writeEncodedBytes(this.resultBuffer.asBytes(), this.resultBuffer.length(), this.resultBuffer);
    return this.resultBuffer.contents();
  }
  
  @Override
  public void notifyError(int code, String message)
  {
    if (this.listener != null) {
      this.listener.reportText(code, message);
    }
  }
  
  /**
   * Adds count to the running total and reports it with a percentage capped at 100; for example
   * totalSize 1000 after 250 bytes gives 25. With an unknown or failed size the percentage is -1.
   * Zero and negative counts, such as the -1 returned at end of stream, are ignored.
   */
  public void updateProgress(long count)
  {
    if (count <= 0L) {
      return;
    }
    this.bytesProcessed += count;
    int percent = -1;
    if (this.totalSize > 0L)
    {
      percent = (int)(100L * this.bytesProcessed / this.totalSize);
      if (percent > 100) {
        percent = 100;
      }
    }
    if (this.listener != null) {
      this.listener.recordValue(this.bytesProcessed, percent);
    }
  }
  
  // Stores the text as is, or hex-decoded when its first two characters pass the check
  public final void loadStringInto(String text, ByteSink target)
  {
    // Text shorter than two characters, or whose first two characters fail the check, stays as
    // plain text in target.
    target.set(text);
    if ((target.length() >= 2) && (ChallengeHelper.isAlphanumeric(target.charAt(0))) && (ChallengeHelper.isAlphanumeric(target.charAt(1))))
    {
      target.clear();
      // Decodes from the original text rather than from target, since target was cleared just
      // above.
      ChallengeHelper.writeDecodedHex(text, target);
    }
  }
  
  public final void runWithInput()
  {
    // A pending chain takes precedence only when primaryStage is empty. Without a chain, an empty
    // primary stage is an error (102).
    int hasPending = this.pendingInput != null ? 1 : 0;
    if ((hasPending == 0) && (this.primaryStage.isEmpty())) {
      throw new ProcessingError(102, StringTable2.decodeValue(636, 17, 87));
    }
    // In the else branch the primary payload is copied into a fresh object, so the engine never
    // gets the stage's own payload instance.
    KeyPayload payload = new KeyPayload();
    int typeId;
    if ((hasPending != 0) && (this.primaryStage.isEmpty()))
    {
      payload = toEngineBlock(this.pendingInput);
      typeId = payload.typeId;
    }
    else
    {
      payload.copyFrom(this.primaryStage.payload, true);
      typeId = this.primaryStage.getId();
    }
    // The stage's type id is passed on as the engine block size before init.
    setBlockSize(typeId);
    try
    {
      this.engine.init(payload);
    }
    catch (CodecException e)
    {
      throw new ProcessingError(e);
    }
  }
  
  /**
   * Resets progress counters and opens any missing input and output streams. Without a caller
   * stream, input comes from the file at inputPath or else from inputData, and output goes to the
   * file at outputPath or else to memory. A caller stream is kept, with ownership taken from the
   * matching auto-close flag.
   */
  public final void openStreams()
  {
    this.bytesProcessed = 0L;
    this.totalSize = 0L;
    // Refuses an existing output file with error 111 unless skipSizeCheck is set; the check is
    // skipped when the caller supplied an output stream.
    if ((this.outputStream == null) && (this.outputPath.length() > 0) && (!this.skipSizeCheck) && (ChallengeHelper.fileExists(this.outputPath.contents()))) {
      throw new ProcessingError(111, StringTable2.decodeValue(832, 49, 115));
    }
    int fromFile = 0;
    // Both ownership flags are cleared first, so stale values from an earlier run cannot cause a
    // caller stream to be closed.
    this.ownsInput = (this.ownsOutput = false);
    if (this.inputStream == null)
    {
      this.ownsInput = true;
      if (this.inputPath.length() > 0) {
        try
        {
          this.inputStream = new FileInputStream(this.inputPath.contents());
          fromFile = 1;
        }
        catch (FileNotFoundException e)
        {
          throw new ProcessingError(305, StringBuilderUtil.appendError(e, new StringBuilder().append(StringTable2.decodeValue(881, 31, 14))));
        }
      } else {
        this.inputStream = new ByteArrayInputStream(this.inputData.asBytes());
      }
    }
    else
    {
      this.ownsInput = this.autoCloseInput;
    }
    try
    {
      // A file's size comes from its length, while other streams use available(), which may be
      // lower than the full length; any failure records -1 so updateProgress reports no
      // percentage.
      this.totalSize = (fromFile != 0 ? ChallengeHelper.fileLength(this.inputPath.contents()) : this.inputStream.available());
    }
    catch (Exception e)
    {
      this.totalSize = -1L;
    }
    if (this.outputStream == null)
    {
      this.ownsOutput = true;
      if (this.outputPath.length() > 0) {
        try
        {
          this.outputStream = new FileOutputStream(this.outputPath.contents());
        }
        catch (FileNotFoundException e)
        {
          throw new ProcessingError(306, StringBuilderUtil.appendError(e, new StringBuilder().append(StringTable2.decodeValue(912, 31, 19))));
        }
      } else {
        this.outputStream = new ByteArrayOutputStream();
      }
    }
    else
    {
      this.ownsOutput = this.autoCloseOutput;
    }
  }
  
  /**
   * Hex-looking text is decoded and loaded as the signer's key after an engine reset; other text
   * leaves the current key in place. The engine's payload is then exported and copied into the
   * stages.
   */
  public void processFile(String text)
  {
    ByteSink decoded = StringBuilderUtil.newRecord(text);
    if ((decoded.length() >= 2) && (ChallengeHelper.isAlphanumeric(decoded.charAt(0))) && (ChallengeHelper.isAlphanumeric(decoded.charAt(1))))
    {
      decoded.clear();
      ChallengeHelper.writeDecodedHex(text, decoded);
      this.engine.reset();
      Engine activeEngine = this.engine;
      byte[] keyBytes = decoded.asBytes();
      activeEngine.prepare();
      ((EdDsaSigner)activeEngine.impl).decodeKey(keyBytes);
    }
    try
    {
      KeyPayload payload = this.engine.exportPayload(true);
      byte[] seed = payload.privateScalar;
      // primaryStage is updated only when a private scalar is present, so loading a public-only
      // key keeps any earlier private key there.
      if ((seed != null) && (seed.length > 0)) {
        this.primaryStage.payload.copyFrom(payload, true);
      }
      this.secondaryStage.payload.copyFrom(payload, false);
      this.tertiaryStage.payload.copyFrom(payload, false);
    }
    catch (CodecException e)
    {
      throw new ProcessingError(e);
    }
  }
  
  /**
   * Initialises the engine from the tertiary stage when useTertiary is true, otherwise from the
   * secondary stage or, when that is empty, from pendingOutput. An empty stage with no replacement
   * raises ProcessingError 102.
   */
  public final void runStage(boolean useTertiary)
  {
    int hasPending = this.pendingOutput != null ? 1 : 0;
    // The tertiary stage must hold a key. The secondary stage may be empty only if a pending
    // output chain replaces it.
    if ((useTertiary) && (this.tertiaryStage.isEmpty())) {
      throw new ProcessingError(102, StringTable2.decodeValue(653, 26, 59));
    }
    if ((!useTertiary) && (hasPending == 0) && (this.secondaryStage.isEmpty())) {
      throw new ProcessingError(102, StringTable2.decodeValue(679, 23, 98));
    }
    KeyPayload payload = new KeyPayload();
    Certificate2 stage;
    int typeId;
    if (useTertiary)
    {
      payload.copyFrom(this.tertiaryStage.payload, false);
      stage = this.tertiaryStage;
      typeId = stage.getId();
    }
    else if ((hasPending != 0) && (this.secondaryStage.isEmpty()))
    {
      payload = toEngineBlock(this.pendingOutput);
      typeId = payload.typeId;
    }
    else
    {
      payload.copyFrom(this.secondaryStage.payload, false);
      stage = this.secondaryStage;
      typeId = stage.getId();
    }
    // The type id comes from the chosen stage, or from the converted chain when pendingOutput was
    // used.
    setBlockSize(typeId);
    try
    {
      this.engine.init(payload);
    }
    catch (CodecException e)
    {
      throw new ProcessingError(e);
    }
  }
  
  public void setDecodeMode(boolean decode)
  {
    // The flag bit is stored inverted: decode true clears it and decode false sets it.
    setFlagBit(!decode);
    this.engine.setDecode(decode);
  }
  
  public int getEngineMode()
  {
    return this.engine.getMode();
  }
  
  /**
   * Returns whether the signature in inputBuffer matches the input data. Alternate mode streams
   * the data through the asymmetric signature API. Modes 3 and 4 on an engine that is not ready
   * read the whole message into memory and verify it with the signer. Otherwise the data is hashed
   * into outputBuffer, or an existing digest is used, and passed with the signature to the engine.
   */
  public boolean computeResult()
  {
    if (Flags.useAlternateMode)
    {
      // The cast happens before runStage reinitialises the engine, so it relies on the engine's
      // implementation object at this point.
      AsymmetricCrypto crypto = (AsymmetricCrypto)this.engine.impl;
      String algorithm = ChallengeHelper.getPromptLabel(this.variant);
      // Input is read in 262144-byte, 256 KiB, chunks until read returns 0 or -1.
      byte[] buffer = new byte[262144];
      runStage(false);
      if (this.inputBuffer.length() <= 0) {
        throw new ProcessingError(124, StringTable2.decodeValue(744, 28, 50));
      }
      if ((this.inputPath.length() <= 0) && (this.inputData.length() <= 0) && (this.inputStream == null)) {
        throw new ProcessingError(113, StringTable2.decodeValue(803, 29, 103));
      }
      openStreams();
      try
      {
        crypto.initSignature(algorithm, false, false, -1);
        int read;
        do
        {
          read = this.inputStream.read(buffer);
          if (read > 0) {
            crypto.updateSignature(buffer, 0, read);
          }
        } while (read > 0);
        // With alternate encoding the signature text is wrapped as a TLV string; otherwise its raw
        // bytes are passed.
        if (this.useAlternateEncoding) {
          return crypto.verifySignature(Codec.encodeStringTLV(this.inputBuffer.contents()));
        }
        return crypto.verifySignature(this.inputBuffer.asBytes());
      }
      catch (CodecException e)
      {
        throw new ProcessingError(e);
      }
      catch (IOException e)
      {
        throw new ProcessingError(104, StringTable2.decodeValue(772, 31, 19) + ProcessingError.messageOf(e));
      }
      finally
      {
        closeStreams();
      }
    }
    runStage(false);
    int mode = getEngineMode();
    // This path holds the whole message in memory and skips the hashing branch below.
    boolean directVerify = ((mode == 3) || (mode == 4)) && (!isEngineReady());
    if (directVerify)
    {
      ByteSink message = new ByteSink();
      ByteSink signature = new ByteSink();
      runStage(false);
      if (this.inputBuffer.length() <= 0) {
        throw new ProcessingError(124, StringTable2.decodeValue(1025, 32, 64));
      }
      if (this.useAlternateEncoding) {
        // With alternate encoding the signature is hex text and is decoded; otherwise its bytes
        // are copied up to the buffer's length.
        ChallengeHelper.writeDecodedHex(this.inputBuffer.contents(), signature);
      } else {
        signature.setPrefixBytes(this.inputBuffer.asBytes(), this.inputBuffer.length());
      }
      try
      {
        openStreams();
        ChallengeHelper.copyStream(this.inputStream, message);
        Engine activeEngine = this.engine;
        byte[] messageBytes = message.asBytes();
        byte[] signatureBytes = signature.asBytes();
        activeEngine.prepare();
        return ((EdDsaSigner)activeEngine.impl).verify(messageBytes, signatureBytes);
      }
      catch (CodecException e)
      {
        throw new ProcessingError(e);
      }
      finally
      {
        closeStreams();
      }
    }
    // Any input source triggers hashing; with none, outputBuffer must already hold a digest or
    // error 113 is raised.
    if ((this.inputPath.length() > 0) || (this.inputData.length() > 0) || (this.inputStream != null))
    {
      ByteSink digest = this.outputBuffer;
      int hashVariant = this.variant;
      int engineMode = getEngineMode();
      String algorithm;
      // A ready engine in mode 3 or 4 chooses the algorithm itself; otherwise the variant picks
      // one of ten, and any other variant leaves the name empty.
      if ((engineMode == 3) && (isEngineReady())) {
        algorithm = StringTable2.decodeValue(1130, 6, 50);
      } else if ((engineMode == 4) && (isEngineReady())) {
        algorithm = StringTable2.decodeValue(1136, 8, 121);
      } else {
        switch (hashVariant)
        {
        case 0: 
          algorithm = StringTable2.decodeValue(1144, 4, 42);
          break;
        case 1: 
          algorithm = StringTable2.decodeValue(1148, 6, 110);
          break;
        case 2: 
          algorithm = StringTable2.decodeValue(1154, 6, 52);
          break;
        case 3: 
          algorithm = StringTable2.decodeValue(1160, 6, 90);
          break;
        case 4: 
          algorithm = StringTable2.decodeValue(1166, 6, 28);
          break;
        case 5: 
          algorithm = StringTable2.decodeValue(1172, 3, 33);
          break;
        case 6: 
          algorithm = StringTable2.decodeValue(1175, 3, 24);
          break;
        case 7: 
          algorithm = StringTable2.decodeValue(1178, 3, 111);
          break;
        case 8: 
          algorithm = StringTable2.decodeValue(1181, 7, 96);
          break;
        case 9: 
          algorithm = StringTable2.decodeValue(1188, 9, 63);
          break;
        default: 
          algorithm = "";
        }
      }
      byte[] buffer = new byte[262144];
      openStreams();
      try
      {
        StreamWriter hash = Bytes.getHash(algorithm);
        int read;
        do
        {
          read = this.inputStream.read(buffer);
          if (read > 0) {
            ChallengeHelper.processChunk(hash, buffer, read, false, digest);
          }
          // Called after the final read too, where the -1 result is ignored by updateProgress.
          updateProgress(read);
        } while (read > 0);
        // A final empty chunk with the last flag set completes the hash and writes the digest into
        // outputBuffer.
        ChallengeHelper.processChunk(hash, Flags.EMPTY_BYTES, 0, true, digest);
      }
      catch (IOException e)
      {
        throw new ProcessingError(104, StringTable2.decodeValue(962, 31, 68) + ProcessingError.messageOf(e));
      }
      catch (CodecException e)
      {
        throw new ProcessingError(106, ProcessingError.messageOf(e));
      }
      finally
      {
        closeStreams();
      }
      // Encodes the digest in place, so the hex decode below turns it back into raw bytes.
      if (this.useAlternateEncoding) {
        ChallengeHelper.writeEncodedBytes(this.outputBuffer.asBytes(), this.outputBuffer.length(), this.outputBuffer);
      }
    }
    else if (this.outputBuffer.length() <= 0)
    {
      throw new ProcessingError(113, StringTable2.decodeValue(702, 42, 26));
    }
    ByteSink digestBytes = new ByteSink();
    ByteSink signatureBytes = new ByteSink();
    // The signature is required on both the hashing path and the existing-digest path.
    if (this.inputBuffer.length() <= 0) {
      throw new ProcessingError(124, StringTable2.decodeValue(993, 32, 14));
    }
    if (this.useAlternateEncoding)
    {
      ChallengeHelper.writeDecodedHex(this.outputBuffer.contents(), digestBytes);
      ChallengeHelper.writeDecodedHex(this.inputBuffer.contents(), signatureBytes);
    }
    else
    {
      digestBytes.setPrefixBytes(this.outputBuffer.asBytes(), this.outputBuffer.length());
      signatureBytes.setPrefixBytes(this.inputBuffer.asBytes(), this.inputBuffer.length());
    }
    try
    {
      return this.engine.process(digestBytes.asBytes(), signatureBytes.asBytes());
    }
    catch (CodecException e)
    {
      throw new ProcessingError(e);
    }
  }
  
  static
  {
    // Fills the mode label constants used by handleCommand and the initial value written into
    // tokenBuffer by the constructor.
    StringTable2.decodeValue(0, 4, 71);
    INITIAL_MODE = StringTable2.decodeValue(4, 4, 22);
    MODE_NAME_0 = StringTable2.decodeValue(8, 9, 99);
    MODE_NAME_1 = StringTable2.decodeValue(17, 9, 3);
    MODE_NAME_2 = StringTable2.decodeValue(26, 9, 112);
    MODE_NAME_10 = StringTable2.decodeValue(35, 9, 1);
    MODE_NAME_9 = StringTable2.decodeValue(44, 9, 98);
    MODE_NAME_8 = StringTable2.decodeValue(53, 9, 14);
    MODE_NAME_7 = StringTable2.decodeValue(62, 9, 48);
    StringTable2.decodeValue(71, 7, 106);
    StringTable2.decodeValue(78, 5, 57);
    StringTable2.decodeValue(83, 6, 41);
    StringTable2.decodeValue(89, 4, 82);
    MODE_NAME_3_5 = StringTable2.decodeValue(93, 10, 41);
    MODE_NAME_4_6 = StringTable2.decodeValue(103, 8, 99);
  }
}
