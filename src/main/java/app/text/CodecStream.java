/*
 * Runs a block codec over one input and one output. Options arrive through handleCommand.
 * sendPrimary or sendBlock installs a key, and openStreams binds the streams to a file path, an
 * in-memory buffer or streams the caller supplied. execute seals the whole input. runTransform
 * either checks a signature over the input or hashes the input and opens the result with the
 * codec. Each key slot pairs a queue with a CertificateChain: the first use queues an empty key,
 * and later uses need the chain. closeStreams runs in every finally block; it closes only owned
 * streams and copies in-memory output into resultBuffer.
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

public class CodecStream extends Flags {
    public BlockCodec codec;
    public int compressionLevel;
    /**
     * Starts at 1024 and is passed to each new BlockCodec. It is overwritten with the codec's
     * block size whenever a key is installed.
     */
    public int bufferSize;
    /**
     * Empty until the first sendPrimary call queues an empty key; after that, sendPrimary requires
     * primaryInput.
     */
    public ByteQueue primaryQueue = new ByteQueue();
    /**
     * Consulted by sendBlock(true), which pairs it with tertiaryInput rather than secondaryInput.
     */
    public ByteQueue secondaryQueue = new ByteQueue();
    /**
     * Consulted by sendBlock(false), which pairs it with secondaryInput.
     */
    public ByteQueue tertiaryQueue = new ByteQueue();
    public DataSource headerBuffer = new DataSource();
    public ByteSink codedBuffer = new ByteSink();
    public ByteSink plainBuffer = new ByteSink();

    public CertificateChain primaryInput = null;
    public CertificateChain secondaryInput = null;
    public CertificateChain tertiaryInput = null;
    public StatusListener progressListener = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    /**
     * When non-empty, openStreams reads from this file; otherwise it reads from inputBuffer.
     */
    public ByteSink inputPath = new ByteSink();
    public ByteSink outputPath = new ByteSink();
    public DataSource inputBuffer = new DataSource();
    /**
     * Filled by closeStreams with the bytes of an in-memory output stream.
     */
    public ByteSink resultBuffer = new ByteSink();
    public boolean closeInputWhenDone;
    public boolean closeOutputWhenDone;
    public int charsetCode;
    public boolean commentEnabled = false;
    public ByteSink commentText = new ByteSink();
    public ByteSink optionText = new ByteSink();
    public boolean useFullHeader;
    /**
     * Set by openStreams. It is true for streams this object created, or copies the
     * close-when-done flag for supplied streams; closeStreams closes only owned streams.
     */
    public boolean ownsInputStream = false;
    public boolean ownsOutputStream = false;
    public boolean allowOverwrite;
    public boolean useTransform;
    public boolean useCompression;
    /**
     * Holds available() at open time, or -1 if that call failed; reportProgress treats any value
     * up to zero as unknown.
     */
    public long totalInputSize;
    public long bytesProcessed;

    public CodecStream(Object target, Object param) {
        super(param);
        // Any target that is not a StatusListener is ignored, so progress and messages go nowhere.
        if (target instanceof StatusListener)
            progressListener = (StatusListener) target;
        bufferSize = 1024;
        codec = new BlockCodec(
            ChallengeHelper.parseDocument(StringTable.joinInts8(0, 3, 126)),
            bufferSize);
        compressionLevel = -1;
        useFullHeader = true;
        closeInputWhenDone = true;
        closeOutputWhenDone = true;
        // The codec is built before any key is set; the resets below leave every key slot unused
        // and both paths empty.
        codec.reset();
        headerBuffer.clear();
        primaryQueue.reset();
        secondaryQueue.reset();
        tertiaryQueue.reset();
        codedBuffer.clear();
        plainBuffer.clear();
        inputBuffer.clear();
        resultBuffer.clear();
        inputPath.clear();
        outputPath.clear();
        // Both streams are still null here, so this call closes nothing.
        closeStreams();
        charsetCode = 2;
        commentEnabled = false;
        allowOverwrite = false;
        useTransform = false;
        useCompression = false;
        totalInputSize = 0;
        bytesProcessed = 0;
        optionText.set(StringTable.joinInts8(3, 6, 80));
    }

    /**
     * Installs the key used for sealing. On the first call the queue is empty, so an empty
     * EcPrivateKeyData is queued and installed. On later calls primaryInput must be set, and its
     * key is decoded without normalizing; if it is null, ToolException 102 is thrown.
     */
    public final void sendPrimary() {
        boolean hasIn = (primaryInput != null);
        if (primaryQueue.hasData() && !hasIn)
            throw new ToolException(102, StringTable.joinInts8(403, 17, 84));
        EcPrivateKeyData key = new EcPrivateKeyData();
        if (hasIn && primaryQueue.hasData())
            key = decodeSource(primaryInput, false);
        else
            primaryQueue.add(key);
        try {
            codec.setKey(key);
        } catch (CodecException e) {
            throw new ToolException(e);
        }
        // The block size depends on the installed key, so it is read back after setKey.
        bufferSize = codec.getBlockSize();
    }

    // Reads or sets an option; a bare token returns the current value.
    @Override
    public String handleCommand(ParamToken p) {
        if (p.matches(StringTable.joinInts8(9, 7, 26))) {
            if (p.bare) return StringBuilderUtil.newBuilder("").append(commentEnabled).toString();
            commentEnabled = p.getBoolValue();
        } else if (p.matches(StringTable.joinInts8(16, 6, 2))) {
            if (p.bare) return StringBuilderUtil.newBuilder("").append(useCompression).toString();
            useCompression = p.getBoolValue();
        } else if (p.matches(StringTable.joinInts8(22, 10, 83))) {
            if (p.bare) return StringBuilderUtil.newBuilder("").append(compressionLevel).toString();
            compressionLevel = p.parseIntValue();
        } else if (p.matches(StringTable.joinInts8(32, 7, 93))) {
            if (p.bare) return StringBuilderUtil.newBuilder("").append(bufferSize).toString();
            bufferSize = p.parseIntValue();
        } else if (p.matches(StringTable.joinInts8(39, 17, 11)) && p.bare) {
            // These two names are read-only. A token carrying a value skips the branch and is
            // tested against the remaining names, reaching the superclass handler if none match.
            return StringTable.joinInts8(56, 15, 95);
        } else if (p.matches(StringTable.joinInts8(71, 18, 35)) && p.bare) {
            return StringTable.joinInts8(89, 42, 101);
        } else if (p.matches(StringTable.joinInts8(131, 31, 85))) {
            if (p.bare) return StringBuilderUtil.newBuilder("").append(closeInputWhenDone).toString();
            closeInputWhenDone = p.getBoolValue();
        } else if (p.matches(StringTable.joinInts8(162, 32, 3))) {
            if (p.bare) return StringBuilderUtil.newBuilder("").append(closeOutputWhenDone).toString();
            closeOutputWhenDone = p.getBoolValue();
        } else if (p.matches(StringTable.joinInts8(194, 9, 67))) {
            if (p.bare) return StringBuilderUtil.newBuilder("").append(primaryQueue.limit).toString();
            // One value sets the limit of all three queues, while the bare form reports only
            // primaryQueue's limit.
            primaryQueue.limit = p.parseIntValue();
            tertiaryQueue.limit = p.parseIntValue();
            secondaryQueue.limit = p.parseIntValue();
        } else if (p.matches(StringTable.joinInts8(203, 19, 121))) {
            if (p.bare) return super.handleCommand(p);
            // The codec is rebuilt, with the current bufferSize, only when the requested mode
            // differs from the current one, after the superclass has handled the token.
            if (Flags.useAlternateMode != p.getBoolValue()) {
                super.handleCommand(p);
                codec = new BlockCodec(
                    ChallengeHelper.parseDocument(StringTable.joinInts8(222, 3, 3)),
                    bufferSize);
            }
        } else if (p.matches(StringTable.joinInts8(225, 17, 39))) {
            if (p.bare) return StringBuilderUtil.newBuilder("").append(optionText.contents()).toString();
            // Replaces the option text rather than appending to it.
            addOption(p.value);
        } else if (p.matches(StringTable.joinInts8(242, 10, 8))) {
            if (p.bare) return StringBuilderUtil.newBuilder("").append(commentText.contents()).toString();
            String v = p.value;
            commentText.set(v);
        } else if (p.matches(StringTable.joinInts8(252, 15, 103))) {
            if (p.bare) return StringBuilderUtil.newBuilder("").append(useFullHeader).toString();
            useFullHeader = p.getBoolValue();
        } else {
            return super.handleCommand(p);
        }
        return "";
    }

    /**
     * Extracts a key from the chain, casts it to EcPrivateKeyData and normalizes it in place. Any
     * failure, including a failed cast, becomes ToolException 121 without the cause.
     */
    public final EcPrivateKeyData decodeSource(CertificateChain src, boolean normalize) {
        try {
            EcPrivateKeyData k = (EcPrivateKeyData) CertUtil.extractRsaKey(src, normalize);
            Bytes.normalizeRsaKey(k);
            return k;
        } catch (Exception e) {
            throw new ToolException(121, StringTable.joinInts8(599, 61, 113));
        }
    }

    @Override
    public void notifyError(int code, String msg) {
        if (progressListener != null)
            progressListener.onMessage(code, msg);
    }

    // Adds to the processed count and reports a percentage, or -1 when the total is unknown.
    public void reportProgress(long n) {
        // Zero or negative counts change nothing, including the -1 that a read returns at end of
        // stream.
        if (n <= 0) return;
        bytesProcessed += n;
        int percent = -1;
        if (totalInputSize > 0) {
            // For example, 300 of 1200 bytes gives 25. If 1500 bytes arrive against a reported
            // 1200, the result is 125, which the clamp cuts to 100.
            percent = (int) ((bytesProcessed * 100) / totalInputSize);
            if (percent > 100) percent = 100;
        }
        if (progressListener != null)
            progressListener.onProgress(bytesProcessed, percent);
    }

    /**
     * Reads inputStream to its end in 256 KiB chunks, appending each chunk to sink; openStreams
     * must run first.
     */
    public final void readAllInput(ByteSink sink) throws IOException {
        byte[] buf = new byte[262144];
        int n;
        do {
            n = inputStream.read(buf);
            if (n > 0) sink.appendBytesPrefix(buf, n);
        } while (n > 0);
    }

    public void setInputBytes(byte[] bytes) {
        // Drops any earlier coded result so the next runTransform starts from these bytes.
        codedBuffer.clear();
        inputBuffer.assign(bytes);
    }

    /**
     * In alternate mode it streams the input through a signature check against plainBuffer and
     * returns the verdict. Otherwise it hashes the input into codedBuffer, or reuses codedBuffer
     * when no input is configured, and then returns codec.open over the coded and plain bytes.
     */
    public boolean runTransform() {
        if (Flags.useAlternateMode) {
            AsymmetricCrypto a = (AsymmetricCrypto) codec.cipher;
            String algo = ChallengeHelper.getPromptLabel(charsetCode);
            byte[] t = new byte[262144];
            // Installs a key through the tertiary slot before the inputs are checked.
            sendBlock(false);
            if (plainBuffer.length() <= 0)
                throw new ToolException(124, StringTable.joinInts8(511, 28, 97));
            // Input may come from a path, a buffer or a supplied stream; with none of these there
            // is nothing to verify.
            if (inputPath.length() <= 0 && inputBuffer.length() <= 0 && inputStream == null)
                throw new ToolException(113, StringTable.joinInts8(570, 29, 24));
            openStreams();
            try {
                // A compression level is passed only when compression is on; otherwise -1 is
                // passed.
                if (useCompression)
                    a.initSignature(algo, false, true, compressionLevel);
                else
                    a.initSignature(algo, false, false, -1);
                int n;
                do {
                    n = inputStream.read(t);
                    if (n > 0) a.updateSignature(t, 0, n);
                } while (n > 0);
                if (useTransform)
                    return a.verifySignature(Codec.encodeStringTLV(plainBuffer.contents()));
                return a.verifySignature(plainBuffer.asBytes());
            } catch (CodecException e) {
                throw new ToolException(e);
            } catch (IOException e) {
                throw new ToolException(104, StringTable.joinInts8(539, 31, 37)
                    + ToolException.messageOf(e));
            } finally {
                // Runs on success and on failure, so owned streams are closed and in-memory output
                // is copied out.
                closeStreams();
            }
        }
        // With no input configured, a codedBuffer filled earlier is used as it is; if that is
        // empty too, ToolException 113 is thrown.
        if (inputPath.length() <= 0 && inputBuffer.length() <= 0 && inputStream == null) {
            if (codedBuffer.length() > 0) {
                // codedBuffer already set
            } else {
                throw new ToolException(113, StringTable.joinInts8(469, 42, 51));
            }
        } else {
            ByteSink c = codedBuffer;
            String algo = ChallengeHelper.getPromptLabel(charsetCode);
            byte[] buf = new byte[262144];
            openStreams();
            try {
                StreamWriter hashFn = Bytes.getHash(algo);
                int n;
                do {
                    n = inputStream.read(buf);
                    // Each chunk feeds the hash, and processChunk collects output in codedBuffer.
                    // Progress is reported after every read, and reportProgress ignores the final
                    // -1.
                    if (n > 0) ChallengeHelper.processChunk(hashFn, buf, n, false, c);
                    reportProgress(n);
                } while (n > 0);
                // A zero-length call with the final flag set finishes the hash.
                ChallengeHelper.processChunk(hashFn, Flags.EMPTY_BYTES, 0, true, c);
            } catch (IOException e) {
                throw new ToolException(104, StringTable.joinInts8(790, 31, 112) + ToolException.messageOf(e));
            } catch (CodecException e) {
                throw new ToolException(106, ToolException.messageOf(e));
            } finally {
                closeStreams();
            }
            if (useTransform) {
                ByteSink t = new ByteSink();
                // With useTransform on, the raw hash bytes in codedBuffer are replaced by the
                // output of writeEncodedBytes.
                ChallengeHelper.writeEncodedBytes(codedBuffer.asBytes(), codedBuffer.length(), t);
                codedBuffer.setPrefixBytes(t.asBytes(), t.length());
            }
        }
        String algo = ChallengeHelper.getPromptLabel(charsetCode);
        ByteSink in = new ByteSink();
        ByteSink out = new ByteSink();
        // On this path the key is installed only after the input has been hashed.
        sendBlock(false);
        if (plainBuffer.length() <= 0)
            throw new ToolException(124, StringTable.joinInts8(821, 32, 109));
        // With useTransform on, both buffers go through writeDecodedHex; otherwise their bytes are
        // copied as they are.
        if (useTransform) {
            ChallengeHelper.writeDecodedHex(plainBuffer.contents(), out);
            ChallengeHelper.writeDecodedHex(codedBuffer.contents(), in);
        } else {
            in.setPrefixBytes(codedBuffer.asBytes(), codedBuffer.length());
            out.setPrefixBytes(plainBuffer.asBytes(), plainBuffer.length());
        }
        try {
            // compressionLevel and useFullHeader are forwarded, and the codec's boolean becomes
            // this method's result.
            return codec.open(in.asBytes(), algo, out.asBytes(),
                useCompression, compressionLevel, useFullHeader);
        } catch (CodecException e) {
            throw new ToolException(e);
        }
    }

    // Opens input and output from the configured paths or buffers unless streams were supplied.
    public final void openStreams() {
        // The counters are reset so progress starts from zero on each run.
        bytesProcessed = 0;
        totalInputSize = 0;
        if (outputStream == null && outputPath.length() > 0) {
            // An existing output file is refused unless allowOverwrite is set, and this check
            // happens before any stream is opened.
            if (!allowOverwrite && ChallengeHelper.fileExists(outputPath.contents()))
                throw new ToolException(111, StringTable.joinInts8(660, 49, 93));
        }
        ownsOutputStream = false;
        ownsInputStream = false;
        if (inputStream == null) {
            // A stream created here is always owned, so closeStreams will close it.
            ownsInputStream = true;
            if (inputPath.length() > 0) {
                try {
                    inputStream = new FileInputStream(inputPath.contents());
                } catch (FileNotFoundException e) {
                    throw new ToolException(305, StringBuilderUtil.appendError(e,
                        new StringBuilder().append(StringTable.joinInts8(709, 31, 81))));
                }
            } else {
                // With no path, inputBuffer is read from memory; an empty buffer gives an empty
                // stream.
                inputStream = new ByteArrayInputStream(inputBuffer.toByteArray());
            }
        } else {
            // A supplied stream is closed only when closeInputWhenDone is true.
            ownsInputStream = closeInputWhenDone;
        }
        try {
            // For a ByteArrayInputStream, available() returns the full remaining length, which
            // makes the percentages exact.
            totalInputSize = inputStream.available();
        } catch (Exception e) {
            totalInputSize = -1;
        }
        if (outputStream == null) {
            ownsOutputStream = true;
            if (outputPath.length() > 0) {
                try {
                    outputStream = new FileOutputStream(outputPath.contents());
                } catch (FileNotFoundException e) {
                    throw new ToolException(306, StringBuilderUtil.appendError(e,
                        new StringBuilder().append(StringTable.joinInts8(740, 31, 86))));
                }
            } else {
                // Without a path the output is collected in memory, and closeStreams copies it to
                // resultBuffer.
                outputStream = new ByteArrayOutputStream();
            }
        } else {
            ownsOutputStream = closeOutputWhenDone;
        }
    }

    public void addOption(String s) {
        optionText.set(s);
    }

    /**
     * Follows the same pattern as sendPrimary, with listFlag choosing the slot. True uses
     * secondaryQueue with tertiaryInput; false uses tertiaryQueue with secondaryInput. The first
     * use of a slot queues and installs an empty key. Later uses decode the paired chain with
     * normalization, or throw ToolException 102 if that chain is null.
     */
    public final void sendBlock(boolean listFlag) {
        boolean hasSecond = (secondaryInput != null);
        boolean hasTertiary = (tertiaryInput != null);
        if (listFlag && secondaryQueue.hasData() && !hasTertiary)
            throw new ToolException(102, StringTable.joinInts8(420, 26, 55));
        if (!listFlag && tertiaryQueue.hasData() && !hasSecond)
            throw new ToolException(102, StringTable.joinInts8(446, 23, 46));
        EcPrivateKeyData key = new EcPrivateKeyData();
        if (listFlag) {
            if (hasTertiary && secondaryQueue.hasData())
                key = decodeSource(tertiaryInput, true);
            else
                secondaryQueue.add(key);
        } else {
            if (hasSecond && tertiaryQueue.hasData())
                key = decodeSource(secondaryInput, true);
            else
                tertiaryQueue.add(key);
        }
        try {
            codec.setKey(key);
        } catch (CodecException e) {
            throw new ToolException(e);
        }
        bufferSize = codec.getBlockSize();
    }

    public final void closeStreams() {
        try {
            if (ownsInputStream && inputStream != null) {
                inputStream.close();
                // Nulling the stream makes a later openStreams create a fresh one and makes
                // repeated calls do nothing.
                inputStream = null;
            }
            if (ownsOutputStream && outputStream != null) {
                if (outputStream instanceof ByteArrayOutputStream) {
                    ByteArrayOutputStream bo = (ByteArrayOutputStream) outputStream;
                    // The bytes are copied before close, so resultBuffer holds this run's output.
                    resultBuffer.setBytes(bo.toByteArray());
                }
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            // Any close failure becomes ToolException 304.
            throw new ToolException(304, StringTable.joinInts8(771, 19, 98));
        }
    }

    /**
     * Seals the whole input in one pass and is refused in alternate mode. It installs the primary
     * key, opens the streams, reads everything into memory and optionally hex-decodes it. It then
     * seals the data with the optional comment and the option text and writes the result to the
     * output.
     */
    public void execute() {
        if (Flags.useAlternateMode)
            throw new ToolException(StringTable.joinInts8(267, 37, 16));
        ByteSink a = new ByteSink();
        ByteSink b = new ByteSink();
        String algo = ChallengeHelper.getPromptLabel(charsetCode);
        ByteSink cs = new ByteSink();
        // The comment is included only when it is enabled and non-empty; otherwise cs stays empty.
        if (commentEnabled && commentText.length() > 0)
            ChallengeHelper.writeDecodedHex(commentText.contents(), cs);
        sendPrimary();
        openStreams();
        try {
            readAllInput(a);
            // b is reused: it briefly holds the decoded input, is cleared, and then holds the
            // sealed result.
            if (useTransform) {
                ChallengeHelper.writeDecodedHex(a.contents(), b);
                a.setPrefixBytes(b.asBytes(), b.length());
                b.clear();
            }
            byte[] res = codec.seal(a.asBytes(), commentEnabled, cs.asBytes(),
                algo, optionText.contents());
            b.appendBytes(res);
            outputStream.write(b.asBytes());
        } catch (IOException e) {
            throw new ToolException(104, StringTable.joinInts8(304, 31, 24)
                + ToolException.messageOf(e));
        } catch (CodecException e) {
            throw new ToolException(e);
        } finally {
            closeStreams();
        }
    }
}
