/*
 * Seals input bytes into five-segment text and opens such text back into plain bytes; the record's
 * type group decides how the content key is produced. run() checks that the key material is set,
 * opens the streams, and calls process() to seal the input into context. It then writes the record
 * and four parts with writeHeader() and closes the streams in a finally block. open() reads the
 * text, parses it into context with executeScript(), and calls transform() to recover and write
 * the plain bytes. Both paths share the context record, the stream fields with the ownership flags
 * set by openStreams(), and the key fields secret, password and keySource.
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
import java.util.Vector;

/**
 * Extends Flags; the constructor passes the owner to it, and handleCommand() hands any setting
 * name it does not match to the Flags version.
 */
public class CryptoSession extends Flags {
    /**
     * Working record plus four byte parts: process() and executeScript() fill them, and
     * writeHeader() and transform() consume them.
     */
    public CipherParams context = new CipherParams();
    /**
     * Used as input only when neither inputStream nor inputPath is set at the time openStreams()
     * runs; setInput() fills it.
     */
    public ByteSink input = new ByteSink();
    /**
     * Receives the bytes of an owned ByteArrayOutputStream in closeStreams(), so getOutputBuffer()
     * has data only after run() or open() finishes with no output path and no caller stream.
     */
    public ByteSink outputBuffer = new ByteSink();
    /**
     * When non-empty and no inputStream is given, openStreams() reads from this file instead of
     * the input bytes.
     */
    public ByteSink inputPath = new ByteSink();
    /**
     * When non-empty and no outputStream is given, openStreams() writes to this file and refuses
     * an existing one unless allowOverwrite is set.
     */
    public ByteSink outputPath = new ByteSink();
    /**
     * Key material for keyProvided and for groups B, D and E; every branch passes it with offset
     * through transformStream before use, and setKey() fills it.
     */
    public DataSource secret = new DataSource();
    /**
     * Passphrase for group F, fed to deriveKey() together with the record's salt and round count.
     */
    public ByteSink password = new ByteSink();
    /**
     * Certificate chain for groups A and C; run() refuses those groups without it unless
     * keyProvided is set.
     */
    public CertificateChain keySource = null;
    /**
     * Attributes collected while executeScript() walks the header; process() copies them into the
     * record's attribute list.
     */
    public Vector pending = new Vector();
    public boolean allowOverwrite;
    /**
     * Set by openStreams(); when true, closeStreams() closes the stream, either because it was
     * created here or because the caller's close flag allowed it.
     */
    public boolean inputOwned = false;
    public boolean outputOwned = false;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public SessionListener listener = null;
    /**
     * Expected format, mirrored into the record by setMode(); transform() compares against it when
     * validateMode is on.
     */
    public int mode;
    /**
     * Expected type, mirrored into the record by setAlgorithm() and compared in the same way.
     */
    public int algorithm;
    /**
     * When true, run() needs only secret, and process() seals with the transformed secret as the
     * key, skipping all group branches.
     */
    public boolean keyProvided;
    /**
     * Passed to transformStream together with secret in every branch that reads secret.
     */
    public int offset;
    /**
     * Salt size handed to writeIntValue when sealing group F; 16 by default.
     */
    public int blockSize;
    /**
     * Round count stored in the record when sealing group F; after a group F open it is replaced
     * by the count read from the record.
     */
    public int iterations;
    public boolean closeInputOnExit;
    public boolean closeOutputOnExit;
    /**
     * writeHeader() works only while this is 0; executeScript() sets it to 0 for five-part text
     * and to 1 after parsing any other text.
     */
    public int engineState;
    /**
     * When true, transform() refuses records whose type or format differ from algorithm and mode.
     */
    public boolean validateMode;

    /**
     * The listener is taken from source only when source implements SessionListener; otherwise
     * errors and parse events are dropped. Every buffer is cleared, and the defaults are a 16-byte
     * salt size, 1000 rounds, and caller streams closed on exit.
     */
    public CryptoSession(Object source, Object owner) {
        super(owner);
        if (source instanceof SessionListener) {
            listener = (SessionListener) source;
        }
        context.record.reset();
        context.partOne.clear();
        context.partTwo.clear();
        context.partThree.clear();
        context.partFour.clear();
        input.clear();
        outputBuffer.clear();
        inputPath.clear();
        outputPath.clear();
        secret.clear();
        password.clear();
        pending.clear();
        allowOverwrite = false;
        inputOwned = false;
        outputOwned = false;
        keySource = null;
        mode = 0;
        algorithm = 0;
        closeInputOnExit = true;
        closeOutputOnExit = true;
        engineState = 0;
        offset = 0;
        blockSize = 16;
        iterations = 1000;
        validateMode = false;
        keyProvided = false;
    }

    public void setState(int state) {
        engineState = state;
    }

    /**
     * Holds output only after closeStreams() has copied an owned in-memory output stream into
     * outputBuffer.
     */
    public String getOutputBuffer() {
        return outputBuffer.contents();
    }

    /**
     * Maps 0 to an empty label and 1 to AlgorithmNames.ALGORITHM_NAME on the record; the label
     * getter in handleCommand() maps them back the same way.
     */
    public void setEncoding(int encoding) {
        String line;
        if (encoding == 0) {
            line = "";
        } else {
            if (encoding != 1) {
                // Any other code, for example 2, is refused with 102 and leaves the label
                // unchanged.
                throw new CodedException(102, StringTable.formatTriple(1762, 34, 103));
            }
            line = AlgorithmNames.ALGORITHM_NAME;
        }
        context.record.label.set(line);
    }

    // Writes the record followed by the four encoded parts, separated by '.'
    public final void writeHeader(CipherParams cipherParams) {
        ByteSink out = new ByteSink();
        // Refused with 116 unless engineState is 0, so a session that parsed non-five-part text
        // must reset the state first, through setState(0) or the state setting.
        if (engineState == 0) {
            cipherParams.record.writeTo(out);
            out.appendChar('.');
            if (cipherParams.partOne.length() > 0) {
                ChallengeHelper.compressBytes(cipherParams.partOne.asBytes(), 0,
                        cipherParams.partOne.length(), out);
            }
            out.appendChar('.');
            if (cipherParams.partTwo.length() > 0) {
                ChallengeHelper.compressBytes(cipherParams.partTwo.asBytes(), 0,
                        cipherParams.partTwo.length(), out);
            }
            out.appendChar('.');
            // The other three parts leave their segment empty when they hold no bytes, but
            // partThree is always passed to compressBytes.
            ChallengeHelper.compressBytes(cipherParams.partThree.asBytes(), 0,
                    cipherParams.partThree.length(), out);
            out.appendChar('.');
            if (cipherParams.partFour.length() > 0) {
                ChallengeHelper.compressBytes(cipherParams.partFour.asBytes(), 0,
                        cipherParams.partFour.length(), out);
            }
            // The whole text goes out in one write, so the stream must already be open, which
            // run() ensures by calling openStreams() first.
            try {
                outputStream.write(out.asBytes(), 0, out.length());
            } catch (IOException e) {
                throw new CodedException(e, 112, StringTable.formatTriple(1444, 19, 81));
            }
        } else {
            throw new CodedException(116, StringTable.formatTriple(1408, 36, 77));
        }
    }

    @Override
    public String handleCommand(ParamToken token) {
        if (token.matches(StringTable.formatTriple(739, 19, 100))) {
            if (token.bare) {
                return StringBuilderUtil.newBuilder("").append(engineState).toString();
            }
            // Setting a nonzero value here blocks writeHeader() until it is set back to 0.
            engineState = token.parseIntValue();
        } else if (token.matches(StringTable.formatTriple(758, 10, 32))) {
            if (token.bare) {
                return StringBuilderUtil.newBuilder("").append(iterations).toString();
            }
            iterations = token.parseIntValue();
        } else if (token.matches(StringTable.formatTriple(768, 15, 41))) {
            if (token.bare) {
                return StringBuilderUtil.newBuilder("").append(blockSize).toString();
            }
            blockSize = token.parseIntValue();
        } else if (token.matches(StringTable.formatTriple(783, 28, 15))) {
            if (token.bare) {
                return StringBuilderUtil.newBuilder("").append(closeInputOnExit).toString();
            }
            closeInputOnExit = token.getBoolValue();
        } else if (token.matches(StringTable.formatTriple(811, 29, 56))) {
            if (token.bare) {
                return StringBuilderUtil.newBuilder("").append(closeOutputOnExit).toString();
            }
            closeOutputOnExit = token.getBoolValue();
        } else if (token.matches(StringTable.formatTriple(840, 20, 18))) {
            if (token.bare) {
                StringBuilder line = StringBuilderUtil.newBuilder("");
                ByteSink label = StringBuilderUtil.newRecord(context.record.getLabel());
                int labelCode;
                // The label is reported as the code that setEncoding() accepts: empty gives 0,
                // ALGORITHM_NAME gives 1, and any other label throws 102 instead of returning a
                // value.
                if (label.length() <= 0) {
                    labelCode = 0;
                } else {
                    if (!label.contentEquals(AlgorithmNames.ALGORITHM_NAME)) {
                        throw new CodedException(102, StringTable.formatTriple(1796, 34, 116));
                    }
                    labelCode = 1;
                }
                return line.append(labelCode).toString();
            }
            setEncoding(token.parseIntValue());
        } else if (token.matches(StringTable.formatTriple(860, 10, 21))) {
            if (token.bare) {
                return context.record.xCoord.contents();
            }
            // A coordinate value is handed raw to stripPrefixAndDecode, which writes into the
            // record's coordinate sink.
            EcKeyRecord.stripPrefixAndDecode(token.value, context.record.xCoord);
        } else if (token.matches(StringTable.formatTriple(870, 10, 77))) {
            if (token.bare) {
                return context.record.yCoord.contents();
            }
            EcKeyRecord.stripPrefixAndDecode(token.value, context.record.yCoord);
        } else if (token.matches(StringTable.formatTriple(880, 16, 48))) {
            if (token.bare) {
                return StringBuilderUtil.newBuilder("").append(validateMode).toString();
            }
            validateMode = token.getBoolValue();
            // This setter and the offset setter return directly, with the same empty string the
            // other setters reach at the end.
            return "";
        } else if (token.matches(StringTable.formatTriple(896, 11, 40))) {
            if (token.bare) {
                return StringBuilderUtil.newBuilder("").append(offset).toString();
            }
            offset = token.parseIntValue();
            return "";
        } else if (token.matches(StringTable.formatTriple(907, 9, 107))) {
            if (token.bare) {
                // Only bare reads are handled here, returning the record's text form; a value for
                // this name is passed on to the superclass.
                return StringBuilderUtil.newBuilder("").append(context.record.toString()).toString();
            }
            return super.handleCommand(token);
        } else {
            return super.handleCommand(token);
        }
        return "";
    }

    @Override
    public void notifyError(int code, String errorText) {
        SessionListener current = listener;
        if (current != null) {
            current.notifyError(code, errorText);
        }
    }

    /**
     * The first token is the header, whose entries fill the record; tokens one to four become
     * partOne to partFour in the order writeHeader() emits them. Empty text is refused with 116.
     */
    public final void executeScript(String script, CipherParams cipherParams) {
        if (script.length() <= 0) {
            throw new CodedException(116, StringTable.formatTriple(1463, 17, 4));
        }
        CharConsumer tokens = new CharConsumer();
        // forEachChar splits the text into tokens; only a count of exactly five is read as sealed
        // text, and any other count falls through to the script path at the end.
        ChallengeHelper.forEachChar(script, tokens);
        if (tokens.size() == 5) {
            // Clears a blocked state left by an earlier non-five-part parse, so writeHeader() can
            // run later.
            engineState = 0;
            String encodedField = tokens.get(0);
            EcKeyRecord target = cipherParams.record;
            ByteSink decodedHeader = new ByteSink();
            // pending and the record are reset so that entries from an earlier parse do not carry
            // into this one.
            pending.clear();
            target.reset();
            target.setRawDescription(encodedField);
            // The header token is decoded into bytes and parsed in mode 1, leniently, by a
            // separate JsonStreamer constructed with a null first argument.
            ChallengeHelper.writeStringBytes(encodedField, decodedHeader);
            ByteSink entryPath = new ByteSink();
            ByteSink decoded = new ByteSink();
            JsonStreamer reader = new JsonStreamer(null, new Object());
            reader.sourceText = decodedHeader.contents();
            reader.setValidateNames(true);
            reader.setMode(1);
            reader.setLenient(true);
            reader.parse();
            // The first entry is found through one path, and later entries through a second path
            // with the index and ']' appended, counting from 2; the loop stops at the first index
            // with no entry.
            entryPath.set(StringTable.formatTriple(1602, 9, 90));
            int propertyIndex = 1;
            for (boolean hasProp = reader.hasEntry(entryPath.contents()); hasProp; hasProp = reader
                    .hasEntry(entryPath.contents())) {
                ByteSink key = new ByteSink();
                key.set(reader.getLastValue());
                String value = reader.getErrorText();
                int depth = reader.getDepth2();
                // Every entry, recognised or not, is added to pending and reported to the listener
                // before dispatch, so the listener sees an entry even when its value is then
                // refused.
                AbstractSessionDescription.addAttribute(pending, key.contents(),
                        value, depth);
                String keyRef = key.contents();
                SessionListener current = listener;
                if (current != null) {
                    current.onEntry(keyRef, value, depth);
                }
                if (key.contentEquals(StringTable.formatTriple(1611, 3, 85))) {
                    ByteSink name = StringBuilderUtil.newRecord(value);
                    // Type names map to codes 0 to 16 in the order TYPE_NAME_0 to TYPE_NAME_16. An
                    // unmatched name stores -1 in the record and then throws 104 with the name
                    // appended.
                    int typeCode = -1;
                    if (name.contentEquals(EcKeyRecord.TYPE_NAME_0)) {
                        typeCode = 0;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_1)) {
                        typeCode = 1;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_2)) {
                        typeCode = 2;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_3)) {
                        typeCode = 3;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_4)) {
                        typeCode = 4;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_5)) {
                        typeCode = 5;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_6)) {
                        typeCode = 6;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_7)) {
                        typeCode = 7;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_8)) {
                        typeCode = 8;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_9)) {
                        typeCode = 9;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_10)) {
                        typeCode = 10;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_11)) {
                        typeCode = 11;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_12)) {
                        typeCode = 12;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_13)) {
                        typeCode = 13;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_14)) {
                        typeCode = 14;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_15)) {
                        typeCode = 15;
                    } else if (name.contentEquals(EcKeyRecord.TYPE_NAME_16)) {
                        typeCode = 16;
                    }
                    target.type = typeCode;
                    if (typeCode == -1) {
                        ByteSink message = new ByteSink();
                        message.append(StringTable.formatTriple(1614, 41, 93));
                        message.append(value);
                        throw new CodedException(104, message.contents());
                    }
                } else if (key.contentEquals(StringTable.formatTriple(1655, 3, 31))) {
                    ByteSink formatName = StringBuilderUtil.newRecord(value);
                    // Format names map to 0 to 5 in the same way; the check reads target.format
                    // after setFormat(), and -1 throws 103 with the name appended.
                    int formatCode = -1;
                    if (formatName.contentEquals(EcKeyRecord.FORMAT_NAME_0)) {
                        formatCode = 0;
                    } else if (formatName.contentEquals(EcKeyRecord.FORMAT_NAME_1)) {
                        formatCode = 1;
                    } else if (formatName.contentEquals(EcKeyRecord.FORMAT_NAME_2)) {
                        formatCode = 2;
                    } else if (formatName.contentEquals(EcKeyRecord.FORMAT_NAME_3)) {
                        formatCode = 3;
                    } else if (formatName.contentEquals(EcKeyRecord.FORMAT_NAME_4)) {
                        formatCode = 4;
                    } else if (formatName.contentEquals(EcKeyRecord.FORMAT_NAME_5)) {
                        formatCode = 5;
                    }
                    target.setFormat(formatCode);
                    if (target.format == -1) {
                        ByteSink message = new ByteSink();
                        message.append(StringTable.formatTriple(1658, 43, 76));
                        message.append(value);
                        throw new CodedException(103, message.contents());
                    }
                } else if (key.contentEquals(StringTable.formatTriple(1701, 3, 0))) {
                    target.setLabel(value);
                } else if (key.contentEquals(StringTable.formatTriple(1704, 3, 39))) {
                    target.setOrigin(value);
                } else if (key.contentEquals(StringTable.formatTriple(1707, 4, 71))) {
                    target.setSessionName(value);
                } else if (key.contentEquals(StringTable.formatTriple(1711, 3, 96))) {
                    target.setUri(value);
                } else if (key.contentEquals(StringTable.formatTriple(1714, 3, 68))) {
                    target.setPhone(value);
                } else if (key.contentEquals(StringTable.formatTriple(1717, 3, 76))) {
                    target.setEmail(value);
                } else if (key.contentEquals(StringTable.formatTriple(1720, 3, 94))) {
                    target.setSessionInfo(value);
                } else if (key.contentEquals(StringTable.formatTriple(1723, 3, 115))) {
                    target.setConnection(value);
                } else if (key.contentEquals(StringTable.formatTriple(1726, 3, 115))) {
                    target.setMediaTitle(value);
                } else if (key.contentEquals(StringTable.formatTriple(1729, 8, 118))) {
                    target.setMediaInfo(value);
                } else if (key.contentEquals(StringTable.formatTriple(1737, 3, 6))) {
                    target.setMediaType(value);
                } else if (key.contentEquals(StringTable.formatTriple(1740, 3, 83))) {
                    // Byte-valued entries share the decoded sink, which is cleared before each
                    // use; each setter receives the asBytes() result of that moment.
                    decoded.clear();
                    ChallengeHelper.writeStringBytes(value, decoded);
                    target.setPrivateKey(decoded.asBytes());
                } else if (key.contentEquals(StringTable.formatTriple(1743, 3, 70))) {
                    // A non-numeric key length makes Integer.parseInt throw NumberFormatException,
                    // which is not wrapped in a CodedException.
                    target.setKeyLength(Integer.parseInt(value));
                } else if (key.contents().equals("iv")) {
                    decoded.clear();
                    ChallengeHelper.writeStringBytes(value, decoded);
                    target.setEncryptionKey(decoded.asBytes());
                } else if (key.contentEquals(StringTable.formatTriple(1746, 3, 62))) {
                    decoded.clear();
                    ChallengeHelper.writeStringBytes(value, decoded);
                    target.setSalt(decoded.asBytes());
                } else if (key.contentEquals(StringTable.formatTriple(1749, 3, 118))) {
                    decoded.clear();
                    ChallengeHelper.writeStringBytes(value, decoded);
                    byte[] bytes = decoded.asBytes();
                    target.xCoord.setBytes(bytes);
                } else if (key.contentEquals(StringTable.formatTriple(1752, 3, 101))) {
                    decoded.clear();
                    ChallengeHelper.writeStringBytes(value, decoded);
                    target.setYCoord(decoded.asBytes());
                } else if (key.contentEquals(StringTable.formatTriple(1755, 3, 106))) {
                    // This entry hands the reader itself to parseKeyFields, which fills the
                    // record's params certificate that transform() reads for group C.
                    EcKeyRecord.parseKeyFields(reader, target.params);
                } else {
                    // Unrecognised keys are kept on the record with their depth instead of being
                    // refused.
                    target.addAttributeEntry(key.contents(), value, depth);
                }
                propertyIndex++;
                entryPath.set(StringTable.formatTriple(1758, 4, 42));
                entryPath.appendInt(propertyIndex);
                entryPath.appendChar(']');
            }
            // Once all entries are read, the listener receives the record's format label and type
            // name.
            String typeValue = target.getFormatLabel();
            String typeName = target.getTypeName();
            SessionListener current = listener;
            if (current != null) {
                current.onResult(typeValue, typeName);
            }
            cipherParams.partOne.clear();
            ChallengeHelper.writeStringBytes(tokens.get(1), cipherParams.partOne);
            cipherParams.partTwo.clear();
            ChallengeHelper.writeStringBytes(tokens.get(2), cipherParams.partTwo);
            cipherParams.partThree.clear();
            ChallengeHelper.writeStringBytes(tokens.get(3), cipherParams.partThree);
            cipherParams.partFour.clear();
            ChallengeHelper.writeStringBytes(tokens.get(4), cipherParams.partFour);
            // The parts are stored before the record is checked, so a failure with 111 leaves
            // cipherParams holding the new parts.
            if (!cipherParams.record.isValid()) {
                throw new CodedException(111, StringTable.formatTriple(1548, 54, 57));
            }
            return;
        }
        // Text that is not five tokens is parsed as a script, and its settings come back through
        // this object's handlers. A parse failure becomes 101, and a successful parse still ends
        // with 116 after engineState is set to 1.
        JsonStreamer scriptReader = new JsonStreamer(this, this);
        scriptReader.sourceText = script;
        scriptReader.setValidateNames(true);
        try {
            scriptReader.parse();
        } catch (CodedException e) {
            throw new CodedException(101, StringTable.formatTriple(1480, 34, 28));
        }
        engineState = 1;
        throw new CodedException(116, StringTable.formatTriple(1514, 34, 57));
    }

    /**
     * The salt is the record's type name bytes, then a zero byte, then sourceBytes. The output
     * length follows the type: 14 gives 16 bytes, 15 gives 24, any other type 32. For example,
     * type 15 with 1000 rounds asks pbkdf2 for 192 / 8 = 24 bytes.
     */
    public static void deriveKey(String passphrase, byte[] sourceBytes, int rounds,
            CipherParams cipherParams, ByteSink out) {
        ByteSink passwordBuffer = new ByteSink();
        passwordBuffer.appendBytes(Codec.encodeToBytes(cipherParams.record.getTypeName()));
        passwordBuffer.appendByte((byte) 0);
        passwordBuffer.appendBytesPrefix(sourceBytes, sourceBytes.length);
        int type = cipherParams.record.type;
        String typeLabel;
        int keyBits;
        if (type == 14) {
            typeLabel = StringTable.formatTriple(2512, 10, 105);
            keyBits = 128;
        } else if (type == 15) {
            typeLabel = StringTable.formatTriple(2522, 10, 69);
            keyBits = 192;
        } else {
            typeLabel = StringTable.formatTriple(2532, 10, 57);
            keyBits = 256;
        }
        // A CodecException from pbkdf2 becomes CodedException 114 with the cause kept.
        try {
            out.setBytes(Bytes.pbkdf2(rounds, typeLabel, passphrase,
                    passwordBuffer.asBytes(), keyBits / 8));
        } catch (CodecException e) {
            throw new CodedException(e, 114, StringTable.formatTriple(2542, 57, 51));
        }
    }

    /**
     * Runs four length-prefixed blocks built from the record through CodecStream2 with the two
     * certificates: a name, the x coordinate, the y coordinate and a bit length. It keeps
     * requiredLength bytes of the unwrapped result in byteSink. process() passes a freshly
     * generated key and the recipient; transform() passes the chain's certificate and the record's
     * params.
     */
    public static void encodeKeyBlock(Certificate2 certificate2, Certificate2 certificate22,
            CipherParams cipherParams, ByteSink byteSink) {
        ByteSink typeName = new ByteSink();
        int requiredLength = 0;
        // Type 7 takes its length from getBlockSize() and uses the format label as its name. Types
        // 8, 9 and 10 use 16, 24 and 32 bytes with the type name, and any other type keeps length
        // 0.
        if (cipherParams.record.type == 7) {
            requiredLength = cipherParams.record.getBlockSize();
            typeName.set(cipherParams.record.getFormatLabel());
        } else if (cipherParams.record.type == 8) {
            requiredLength = 16;
            typeName.set(cipherParams.record.getTypeName());
        } else if (cipherParams.record.type == 9) {
            requiredLength = 24;
            typeName.set(cipherParams.record.getTypeName());
        } else if (cipherParams.record.type == 10) {
            requiredLength = 32;
            typeName.set(cipherParams.record.getTypeName());
        } else {
            typeName.set(cipherParams.record.getTypeName());
        }
        ByteArrayBuilder header = new ByteArrayBuilder();
        // Each block is a 4-byte big-endian length followed by its bytes; a 7-byte name, for
        // example, gives 00 00 00 07 and then the name.
        byte[] bytes = new byte[4];
        writeInt(typeName.length(), bytes, 0);
        header.appendBytes(bytes);
        byte[] nameBytes = typeName.asBytes();
        int nameLength = typeName.length();
        if (nameLength > 0) {
            header.appendRange(nameBytes, 0, nameLength);
        }
        byte[] xBytes = cipherParams.record.xCoord.asBytes();
        byte[] yBytes = cipherParams.record.yCoord.asBytes();
        ByteArrayBuilder xBlock = new ByteArrayBuilder();
        byte[] scratch = new byte[4];
        writeInt(xBytes.length, scratch, 0);
        xBlock.appendBytes(scratch);
        xBlock.appendBytes(xBytes);
        ByteArrayBuilder yBlock = new ByteArrayBuilder();
        writeInt(yBytes.length, scratch, 0);
        yBlock.appendBytes(scratch);
        yBlock.appendBytes(yBytes);
        byte[] lenBytes = new byte[4];
        // The length block is in bits: type 9 gives 24 * 8 = 192, written as 00 00 00 C0.
        writeInt(requiredLength * 8, lenBytes, 0);
        CodecStream2 stream = new CodecStream2(null, new Object());
        byte[] headerBytes = header.toByteArray();
        stream.headerBuffer.setBytes(headerBytes);
        byte[] xBlockBytes = xBlock.toByteArray();
        stream.trailerBuffer.setBytes(xBlockBytes);
        byte[] yBlockBytes = yBlock.toByteArray();
        stream.keyBuffer.setBytes(yBlockBytes);
        stream.ivBuffer.setBytes(lenBytes);
        stream.saltBuffer.setBytes((byte[]) null);
        // minVersion 13 selects the unwrapKey call below, unless runWithInput changes it.
        stream.minVersion = 13;
        stream.primaryStage = certificate2;
        stream.tertiaryStage = certificate22;
        KeyPayload payload = new KeyPayload();
        stream.runWithInput();
        // An empty tertiary stage after runWithInput leaves no payload to unwrap with, and throws
        // 102.
        if (stream.tertiaryStage.isEmpty()) {
            throw new CodedException(102, StringTable2.decodeValue(549, 26, 31));
        }
        payload.copyFrom(stream.tertiaryStage.payload, false);
        byte[] unwrapped;
        try {
            unwrapped = stream.minVersion == 13 ? stream.engine.unwrapKey(payload, stream.paramsBuffer.contents(), stream.headerBuffer.asBytes(), stream.trailerBuffer.asBytes(),
                            stream.keyBuffer.asBytes(), stream.ivBuffer.asBytes(), stream.saltBuffer.asBytes()) : stream.engine.unwrapKeyMode(payload, stream.minVersion, (stream.minVersion == 12 ? stream.passwordBuffer : stream.nameBuffer).asBytes(), (stream.minVersion == 12 ? stream.extraBuffer : stream.valueBuffer).asBytes(),
                            stream.dataBuffer.asBytes());
        } catch (CodecException e) {
            throw new CodedException(e);
        }
        stream.scratchBuffer.setBytes(unwrapped);
        // When the stream asks for alternate encoding, the unwrapped bytes are re-encoded in place
        // before the length is cut to requiredLength.
        if (stream.useAlternateEncoding) {
            ChallengeHelper.writeEncodedBytes(stream.scratchBuffer.asBytes(), stream.scratchBuffer.length(), stream.scratchBuffer);
        }
        byteSink.setPrefixBytes(stream.scratchBuffer.asBytes(), requiredLength);
    }

    /**
     * Writes value big-endian into four bytes starting at position; 300 becomes 00 00 01 2C. The
     * buffer needs at least position + 4 bytes, or ArrayIndexOutOfBoundsException is thrown.
     */
    public static void writeInt(int value, byte[] buffer, int position) {
        buffer[position] = (byte) ((value >>> 24) & 255);
        buffer[position + 1] = (byte) ((value >>> 16) & 255);
        buffer[position + 2] = (byte) ((value >>> 8) & 255);
        buffer[position + 3] = (byte) (value & 255);
    }

    /**
     * Configures the stream from the record type for group A. Level 0 disables the comment; 1 and
     * 2 enable it with charset code 0 or 2 and add an option; any other level throws 104. Group A
     * types outside 0 to 2 therefore can neither seal nor open.
     */
    public static void setCompression(CodecStream stream, int level) {
        String opt;
        if (level == 0) {
            stream.commentEnabled = false;
        } else if (level == 1) {
            stream.commentEnabled = true;
            stream.charsetCode = 0;
            opt = StringTable.formatTriple(1830, 4, 126);
            stream.addOption(opt);
        } else if (level == 2) {
            stream.commentEnabled = true;
            stream.charsetCode = 2;
            opt = StringTable.formatTriple(1834, 6, 45);
            stream.addOption(opt);
        } else {
            throw new CodedException(104, StringTable.formatTriple(1840, 28, 111));
        }
        // Reached only for levels 0 to 2; each such call leaves useTransform false.
        stream.useTransform = false;
    }

    /**
     * Recovers the content key for the record's group from partOne and the session's key material,
     * opens cipherParams with AeadCipher, and writes the plain bytes to outputStream. Each branch
     * reads what the matching branch of process() stored.
     */
    public final void transform(CipherParams cipherParams) {
        AeadCipher cipher = null;
        byte[] result = null;
        // The check runs against the record as parsed by executeScript(), while algorithm and mode
        // keep the values set through setAlgorithm() and setMode().
        if (validateMode) {
            EcKeyRecord record = cipherParams.record;
            if (record.type != algorithm) {
                throw new CodedException(115, StringTable.formatTriple(1258, 46, 38));
            }
            if (record.format != mode) {
                throw new CodedException(115, StringTable.formatTriple(1304, 53, 117));
            }
        }
        // For group A the chain becomes the CodecStream's primary input, and the stream works on
        // partOne to recover the key.
        if (cipherParams.record.isGroupA()) {
            CertificateChain privChain = keySource;
            ByteSink keyBytes = new ByteSink();
            int compression = cipherParams.record.type;
            CodecStream stream = new CodecStream(null, new Object());
            stream.primaryInput = privChain;
            setCompression(stream, compression);
            stream.setInputBytes(cipherParams.partOne.asBytes());
            try {
                stream.execute();
                keyBytes.setBytes(stream.resultBuffer.asBytes());
            } catch (CodedException e) {
                // For type 0 an execute failure is ignored, and if no key came back, keyBytes is
                // filled by writeIntValue with getBlockSize(); other types rethrow.
                if (compression != 0) {
                    throw e;
                }
            }
            if (compression == 0 && keyBytes.length() == 0) {
                ChallengeHelper.writeIntValue(keyBytes, cipherParams.record.getBlockSize());
            }
            cipher = new AeadCipher();
            result = cipher.open(keyBytes.asBytes(), cipherParams);
        } else if (cipherParams.record.isGroupD()) {
            DataSource keyData = new DataSource();
            ChallengeHelper.transformStream(secret, offset, keyData);
            byte[] keyBytes = keyData.toByteArray();
            cipher = new AeadCipher();
            result = cipher.open(keyBytes, cipherParams);
        } else if (cipherParams.record.isGroupB() || cipherParams.record.isGroupE()) {
            DataSource keyData = new DataSource();
            ChallengeHelper.transformStream(secret, offset, keyData);
            byte[] key = keyData.toByteArray();
            // The secret must be 16, 24 or 32 bytes, as checkKeyLength() requires for the type,
            // before any unwrapping.
            checkKeyLength(key, cipherParams);
            ByteSink keyBytes = new ByteSink();
            if (cipherParams.record.isGroupE()) {
                // Group E needs the preset stored in encryptionKey and the checksum stored in
                // encryptionSalt, both written by process(); if either is empty, 105 is thrown.
                byte[] dictionary = cipherParams.record.encryptionKey.asBytes();
                if (dictionary != null && dictionary.length > 0) {
                    byte[] checksum = cipherParams.record.encryptionSalt.asBytes();
                    if (checksum == null || checksum.length <= 0) {
                        throw new CodedException(105, StringTable.formatTriple(2183, 48, 80));
                    }
                    DeflateStream deflater = new DeflateStream(null, new Object());
                    deflater.strategy = 6;
                    deflater.resetPhase();
                    deflater.outBuf.setBytes(key);
                    deflater.resetPhase();
                    deflater.pendingIn.setBytes(dictionary);
                    deflater.checksumBuf.setBytes(checksum);
                    deflater.appendInput((byte[]) null);
                    deflater.bufferSizeBits = 128;
                    deflater.setSourceBytes(cipherParams.partOne.asBytes());
                    try {
                        deflater.finish();
                        keyBytes.setBytes(deflater.getResultBytes());
                    } catch (CodedException e) {
                        // A deflater failure keeps the deflater's message after a fixed prefix,
                        // under code 115.
                        ByteSink message = new ByteSink();
                        message.append(StringTable.formatTriple(2231, 18, 77));
                        message.append(CodedException.messageOf(e));
                        throw new CodedException(115, message.contents());
                    }
                } else {
                    throw new CodedException(105, StringTable.formatTriple(2136, 47, 3));
                }
            } else {
                try {
                    // Group B recovers the content key with DeflateState2 constructed with false;
                    // process() wraps it with the same class constructed with true.
                    keyBytes.setBytes(new DeflateState2(key, false).doFinal(cipherParams.partOne.asBytes(), 0, cipherParams.partOne.length()));
                } catch (Exception e) {
                    throw new CodedException(e, 115, StringTable.formatTriple(2249, 43, 49));
                }
            }
            cipher = new AeadCipher();
            result = cipher.open(keyBytes.asBytes(), cipherParams);
        } else if (cipherParams.record.isGroupF()) {
            String baseValue = password.contents();
            // Group F reads the rounds from keyLength and the salt from privateKey, both written
            // by process(); zero rounds or an empty salt throw 105.
            int rounds = cipherParams.record.keyLength;
            if (rounds <= 0) {
                throw new CodedException(105, StringTable.formatTriple(2362, 48, 39));
            }
            byte[] salt = cipherParams.record.privateKey.toByteArray();
            if (salt == null || salt.length <= 0) {
                throw new CodedException(105, StringTable.formatTriple(2410, 48, 53));
            }
            ByteSink derived = new ByteSink();
            deriveKey(baseValue, salt, rounds, cipherParams, derived);
            byte[] keyBytes;
            try {
                keyBytes = new DeflateState2(derived.asBytes(), false).doFinal(cipherParams.partOne.asBytes(), 0, cipherParams.partOne.length());
            } catch (Exception e) {
                throw new CodedException(e, 115, StringTable.formatTriple(2458, 54, 84));
            }
            cipher = new AeadCipher();
            result = cipher.open(keyBytes, cipherParams);
            // iterations is updated so that handleCommand() reports the round count of the text
            // just opened.
            iterations = cipherParams.record.keyLength;
        } else if (cipherParams.record.isGroupC()) {
            CertificateChain omegaChain = keySource;
            Certificate2 targetCert = cipherParams.record.params;
            // Group C needs the params certificate parsed from the header; without it, 115 is
            // thrown.
            if (!targetCert.isEmpty()) {
                ByteSink keyBlock = new ByteSink();
                // The chain's certificate is read with allowAny false, so a restricted certificate
                // throws 110; its type must also equal the header certificate's type, or 110 is
                // thrown.
                Certificate2 sourceCert = readCertificate(omegaChain, false);
                if (sourceCert.getType() == targetCert.getType()) {
                    encodeKeyBlock(sourceCert, targetCert, cipherParams, keyBlock);
                    ByteSink keyBytes = new ByteSink();
                    // Type 7 uses the key block itself as the content key; other types use it to
                    // recover the key stored in partOne.
                    if (cipherParams.record.type == 7) {
                        keyBytes.append(keyBlock);
                    } else {
                        try {
                            keyBytes.setBytes(new DeflateState2(keyBlock.asBytes(), false).doFinal(cipherParams.partOne.asBytes(), 0, cipherParams.partOne
                                    .length()));
                        } catch (Exception e) {
                            throw new CodedException(e, 115, StringTable.formatTriple(2053, 43, 54));
                        }
                    }
                    cipher = new AeadCipher();
                    result = cipher.open(keyBytes.asBytes(), cipherParams);
                } else {
                    throw new CodedException(110, StringTable.formatTriple(2033, 20, 102));
                }
            } else {
                throw new CodedException(115, StringTable.formatTriple(1973, 60, 23));
            }
        } else {
            // A record outside groups A to F throws 104.
            throw new CodedException(104, StringTable.formatTriple(1357, 32, 77));
        }
        // A null result writes nothing and raises no error.
        if (result != null) {
            try {
                outputStream.write(result, 0, result.length);
            } catch (IOException e) {
                throw new CodedException(e, 112, StringTable.formatTriple(1389, 19, 104));
            }
        }
    }

    /**
     * Types 3 and 11 need 16 bytes, 4 and 12 need 24, and all others 32; a null key or any other
     * length throws 106. For example, type 12 with a 32-byte key fails because 32 != 192 / 8.
     */
    public static void checkKeyLength(byte[] key, CipherParams cipherParams) {
        int keyBits;
        int type = cipherParams.record.type;
        if (type == 3 || type == 11) {
            keyBits = 128;
        } else if (type == 4 || type == 12) {
            keyBits = 192;
        } else {
            keyBits = 256;
        }
        if (key == null || key.length != keyBits / 8) {
            throw new CodedException(106, StringTable.formatTriple(2292, 17, 101));
        }
    }

    public void setInput(byte[] data) {
        input.setBytes(data);
    }

    /**
     * Closes only the streams that openStreams() marked as owned, setting each to null so the next
     * openStreams() creates a new one. Unowned caller streams stay open and stay set.
     */
    public final void closeStreams() {
        try {
            if (inputOwned && inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputOwned && outputStream != null) {
                // An in-memory output's bytes are copied to outputBuffer before closing; this is
                // how run() and open() return data when no output path is set.
                if (outputStream instanceof ByteArrayOutputStream) {
                    outputBuffer.setBytes(((ByteArrayOutputStream) outputStream).toByteArray());
                }
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            // An IOException from either close becomes 304, and the cause is not attached.
            throw new CodedException(304, StringTable.formatTriple(1027, 19, 114));
        }
    }

    /**
     * Input comes from inputStream, then inputPath, then the input bytes, in that order of
     * precedence; output comes from outputStream, then outputPath, then memory.
     */
    public final void openStreams() {
        // The overwrite check applies only when the output will be opened from outputPath; a
        // caller-supplied output stream bypasses it.
        if (outputStream == null && outputPath.length() > 0
                && !allowOverwrite
                && ChallengeHelper.fileExists(outputPath.contents())) {
            throw new CodedException(107, StringTable.formatTriple(916, 49, 33));
        }
        // Streams created here are owned and closed here. A caller's stream is closed only when
        // its close flag is true.
        outputOwned = false;
        inputOwned = false;
        if (inputStream == null) {
            inputOwned = true;
            if (inputPath.length() > 0) {
                try {
                    inputStream = new FileInputStream(inputPath.contents());
                } catch (FileNotFoundException e) {
                    // A missing or unreadable input file throws 305, with the exception's text
                    // appended to the message.
                    throw new CodedException(305, StringBuilderUtil.appendError(e, new StringBuilder().append(StringTable.formatTriple(965, 31, 105))));
                }
            } else {
                // Without a path, the input is whatever setInput() stored, which may be no bytes
                // at all.
                inputStream = new ByteArrayInputStream(input.asBytes());
            }
        } else {
            inputOwned = closeInputOnExit;
        }
        if (outputStream == null) {
            outputOwned = true;
            if (outputPath.length() > 0) {
                try {
                    // FileOutputStream truncates an existing file, which the check at the top
                    // allows only when allowOverwrite is set.
                    outputStream = new FileOutputStream(outputPath
                            .contents());
                } catch (FileNotFoundException e2) {
                    throw new CodedException(306, StringBuilderUtil.appendError(e2,
                            new StringBuilder().append(StringTable.formatTriple(996, 31, 5))));
                }
            } else {
                outputStream = new ByteArrayOutputStream();
            }
        } else {
            outputOwned = closeOutputOnExit;
        }
    }

    public void setName(String name) {
        context.record.phone.set(name);
    }

    /**
     * Mirrors the format into the record so sealing uses it, and keeps it in mode so transform()
     * can still compare after executeScript() has reset the record.
     */
    public void setMode(int value) {
        this.mode = value;
        context.record.format = value;
    }

    /**
     * Same mirroring for the type: the record gets it for sealing, and algorithm keeps it for the
     * validateMode check.
     */
    public void setAlgorithm(int value) {
        algorithm = value;
        context.record.type = value;
    }

    /**
     * keyProvided takes precedence over the group checks: a missing secret throws 109, a missing
     * chain 110, and a missing password 108, all before any stream is opened.
     */
    public void run() {
        if (keyProvided) {
            if (secret.length() <= 0) {
                throw new CodedException(109, StringTable.formatTriple(1046, 16, 26));
            }
        } else if ((context.record.isGroupA() || context.record.isGroupC()) && keySource == null) {
            throw new CodedException(110, StringTable.formatTriple(1062, 70, 80));
        } else if ((context.record.isGroupD() || context.record.isGroupE() || context.record.isGroupB())
                && secret.length() <= 0) {
            throw new CodedException(109, StringTable.formatTriple(1132, 43, 45));
        } else if (context.record.isGroupF() && password.length() <= 0) {
            throw new CodedException(108, StringTable.formatTriple(1175, 51, 122));
        }
        openStreams();
        try {
            process(context);
            // writeHeader() must come after process(), because process() fills partOne and the
            // record fields that the header writes.
            writeHeader(context);
            // Only partTwo is emptied after writing; the record and the other parts stay in
            // context.
            context.partTwo.clear();
        } finally {
            // closeStreams() runs even when sealing throws, so owned files are closed and
            // in-memory output reaches outputBuffer.
            closeStreams();
        }
    }

    /**
     * Opens a five-part text read from the input (inputPath, inputStream or setInput) and writes
     * the plain text, as run() seals; the streams are closed in finally.
     */
    public void open() {
        // Unlike run(), open() performs no key-material checks before reading the input.
        openStreams();
        try {
            ByteSink text = new ByteSink();
            // All input is read into memory before parsing begins.
            ChallengeHelper.copyStream(inputStream, text);
            executeScript(text.contents(), context);
            transform(context);
        } finally {
            closeStreams();
        }
    }

    /**
     * Reads all input, then copies the pending attributes into the record. It then builds the
     * content key and partOne for the record's group and seals the input into cipherParams with
     * AeadCipher. keyProvided or group D skip the group branches and seal with the transformed
     * secret.
     */
    public final void process(CipherParams cipherParams) {
        ByteSink rawInput = new ByteSink();
        ChallengeHelper.copyStream(inputStream, rawInput);
        EcKeyRecord record = context.record;
        Vector src = pending;
        // The attributes come from the last executeScript(); on a session that never parsed text,
        // the list ends up empty.
        record.attributes.clear();
        for (int i = 0; i < src.size(); i++) {
            record.attributes.add(src.get(i));
        }
        if (!keyProvided && !cipherParams.record.isGroupD()) {
            if (cipherParams.record.isGroupA()) {
                CertificateChain chain = keySource;
                byte[] plaintext = rawInput.asBytes();
                ByteSink keyBytes = new ByteSink();
                // writeIntValue with getBlockSize() produces the content key; the CodecStream
                // turns it into partOne, and AeadCipher seals with it.
                ChallengeHelper.writeIntValue(keyBytes, cipherParams.record.getBlockSize());
                CodecStream stream = new CodecStream(null, new Object());
                stream.tertiaryInput = chain;
                setCompression(stream, cipherParams.record.type);
                stream.setInputBytes(keyBytes.asBytes());
                // When the static Flags.useAlternateMode is set, group A sealing throws before any
                // stream is opened.
                if (Flags.useAlternateMode) {
                    throw new CodedException(StringTable.decodeSecondary(335, 37, 25));
                }
                ByteSink body = new ByteSink();
                ByteSink encoded = new ByteSink();
                String charset = ChallengeHelper.getPromptLabel(stream.charsetCode);
                ByteSink comment = new ByteSink();
                // A comment is decoded only when setCompression() enabled it and the stream holds
                // comment text.
                if (stream.commentEnabled && stream.commentText.length() > 0) {
                    ChallengeHelper.writeDecodedHex(stream.commentText.contents(), comment);
                }
                stream.sendBlock(true);
                stream.openStreams();
                try {
                    stream.readAllInput(body);
                    encoded.appendBytes(stream.codec.seal(body.asBytes(), stream.commentEnabled, comment.asBytes(), charset, stream.optionText.contents()));
                    // The re-encoding runs only if useTransform is true at this point;
                    // setCompression() left it false.
                    if (stream.useTransform) {
                        body.setPrefixBytes(encoded.asBytes(), encoded.length());
                        encoded.clear();
                        ChallengeHelper.writeEncodedBytes(body.asBytes(), body.length(), encoded);
                    }
                    stream.outputStream.write(encoded.asBytes());
                } catch (IOException e) {
                    throw new CodedException(104, StringTable.decodeSecondary(372, 31, 103) + CodedException.messageOf(e));
                } catch (CodecException e) {
                    throw new CodedException(e);
                } finally {
                    stream.closeStreams();
                }
                // partOne takes the stream's resultBuffer, not the encoded bytes written to the
                // stream's output.
                cipherParams.partOne.setBytes(stream.resultBuffer.asBytes());
                AeadCipher cipher = new AeadCipher();
                cipher.seal(keyBytes.asBytes(), plaintext, cipherParams);
            } else if (cipherParams.record.isGroupB() || cipherParams.record.isGroupE()) {
                DataSource keyData = new DataSource();
                ChallengeHelper.transformStream(secret, offset, keyData);
                byte[] key = keyData.toByteArray();
                byte[] plaintext = rawInput.asBytes();
                ByteSink keyBytes = new ByteSink();
                checkKeyLength(key, cipherParams);
                // The content key comes from writeIntValue with getBlockSize(); the secret is used
                // only to wrap it into partOne.
                ChallengeHelper.writeIntValue(keyBytes, cipherParams.record.getBlockSize());
                if (cipherParams.record.isGroupE()) {
                    ByteSink preset = new ByteSink();
                    // Group E writes a preset through writeIntValue with 12 and stores it in
                    // encryptionKey, with the deflater's checksum in encryptionSalt; transform()
                    // refuses the text if either is empty.
                    ChallengeHelper.writeIntValue(preset, 12);
                    DeflateStream deflater = new DeflateStream(null, new Object());
                    deflater.strategy = 6;
                    deflater.resetPhase();
                    deflater.outBuf.setBytes(key);
                    deflater.setPreset(preset.asBytes());
                    deflater.appendInput((byte[]) null);
                    deflater.bufferSizeBits = 128;
                    deflater.setSourceBytes(keyBytes.asBytes());
                    deflater.finishEncode();
                    cipherParams.record.encryptionKey.setBytes(preset.asBytes());
                    cipherParams.record.encryptionSalt.setBytes(deflater.checksumBuf.asBytes());
                    cipherParams.partOne.setBytes(deflater.getResultBytes());
                } else {
                    try {
                        // Group B wraps the content key with DeflateState2 constructed with true;
                        // a failure becomes 114.
                        cipherParams.partOne.setBytes(new DeflateState2(key, true).doFinal(keyBytes.asBytes(), 0, keyBytes.length()));
                    } catch (Exception e) {
                        throw new CodedException(e, 114, StringTable.formatTriple(2096, 40, 20));
                    }
                }
                AeadCipher cipher = new AeadCipher();
                cipher.seal(keyBytes.asBytes(), plaintext, cipherParams);
            } else if (cipherParams.record.isGroupF()) {
                // The round count is copied from iterations into keyLength at sealing time, and
                // opening reads it from there.
                cipherParams.record.keyLength = iterations;
                String baseValue = password.contents();
                int saltSize = blockSize;
                byte[] plaintext = rawInput.asBytes();
                ByteSink salt = new ByteSink();
                ByteSink derived = new ByteSink();
                ByteSink keyBytes = new ByteSink();
                // The salt comes from writeIntValue with blockSize and is saved in privateKey,
                // where transform() reads it back.
                ChallengeHelper.writeIntValue(salt, saltSize);
                deriveKey(baseValue, salt.asBytes(), cipherParams.record.keyLength, cipherParams, derived);
                cipherParams.record.privateKey.assign(salt.asBytes());
                ChallengeHelper.writeIntValue(keyBytes, cipherParams.record.getBlockSize());
                try {
                    cipherParams.partOne.setBytes(new DeflateState2(derived.asBytes(), true).doFinal(keyBytes.asBytes(), 0, keyBytes.length()));
                } catch (Exception e) {
                    throw new CodedException(e, 114, StringTable.formatTriple(2309, 53, 118));
                }
                AeadCipher cipher = new AeadCipher();
                cipher.seal(keyBytes.asBytes(), plaintext, cipherParams);
            } else if (cipherParams.record.isGroupC()) {
                CertificateChain chain = keySource;
                byte[] plaintext = rawInput.asBytes();
                byte[] compressed = null;
                // The recipient certificate is read with allowAny true, so sealing accepts
                // restricted certificates that opening would refuse.
                Certificate2 recipientCert = readCertificate(chain, true);
                CodecStream2 stream = new CodecStream2(null, new Object());
                int keyType = recipientCert.getType();
                stream.engine.reset();
                // A fresh key of the recipient's key type is generated into primaryStage and
                // passed as the first certificate to encodeKeyBlock.
                stream.engine.setKeySize(keyType);
                try {
                    KeyPayload generated = stream.engine.generateKey(true);
                    stream.primaryStage.loadKey(generated, true);
                } catch (CodecException e) {
                    throw new CodedException(e);
                }
                Certificate2 ephemeralCert = stream.primaryStage;
                // The generated key is copied before encodeKeyBlock runs; that copy's payload goes
                // into params, which transform() later reads as the header certificate.
                Certificate2 ephemeralCopy = new Certificate2();
                ephemeralCopy.copyFrom(ephemeralCert);
                ByteSink keyBlock = new ByteSink();
                encodeKeyBlock(ephemeralCert, recipientCert, cipherParams, keyBlock);
                ByteSink keyBytes = new ByteSink();
                // Type 7 uses the key block as the content key and leaves partOne empty; other
                // types wrap a new content key under the block into partOne.
                if (cipherParams.record.type == 7) {
                    keyBytes.append(keyBlock);
                    cipherParams.partOne.clear();
                } else {
                    ByteSink wrappingKey = new ByteSink();
                    ChallengeHelper.writeIntValue(keyBytes, cipherParams.record.getBlockSize());
                    wrappingKey.append(keyBlock);
                    try {
                        compressed = new DeflateState2(wrappingKey.asBytes(), true).doFinal(keyBytes.asBytes(), 0, keyBytes.length());
                    } catch (Exception e) {
                        throw new CodedException(e, 114, StringTable.formatTriple(1933, 40, 122));
                    }
                    cipherParams.partOne.setBytes(compressed);
                }
                cipherParams.record.params.payload.copyFrom(ephemeralCopy.payload, false);
                AeadCipher cipher = new AeadCipher();
                cipher.seal(keyBytes.asBytes(), plaintext, cipherParams);
            } else {
                // A record outside groups A, B, C, E and F is refused here with 104.
                throw new CodedException(104, StringTable.formatTriple(1226, 32, 84));
            }
        } else {
            DataSource keyData = new DataSource();
            ChallengeHelper.transformStream(secret, offset, keyData);
            byte[] key = keyData.toByteArray();
            byte[] plaintext = rawInput.asBytes();
            AeadCipher cipher = new AeadCipher();
            cipher.seal(key, plaintext, cipherParams);
        }
    }

    /**
     * Fills the secret used by keyProvided and by groups B, D and E.
     */
    public void setKey(byte[] key) {
        secret.assign(key);
    }

    /**
     * Builds the certificate from the chain; any CodedException there becomes 110 without the
     * cause. With allowAny false, a restricted certificate is also refused with 110.
     */
    public static Certificate2 readCertificate(CertificateChain chain, boolean allowAny) {
        Certificate2 cert;
        try {
            cert = ChallengeHelper.createResponseHolder(chain);
        } catch (CodedException e) {
            throw new CodedException(110,
                    StringTable.formatTriple(1868, 31, 125));
        }
        if (!allowAny && cert.isRestricted()) {
            throw new CodedException(110, StringTable.formatTriple(1899, 34, 15));
        }
        return cert;
    }
}
