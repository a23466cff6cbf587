/*
 * Streams JSON in both directions around a JsonCore. Writing goes token by token through
 * writeToken, which checks each token against the writer state in scopeStack, inserts commas and
 * optional indentation, and passes text to write for an OutputStream, a file opened from
 * outputPath, or outputBuffer. parse feeds sourceText, an InputStream or the file at inputPath to
 * the core, and accessors such as getLastValue, getNameAt and getErrorText read results back from
 * the core. handleCommand exposes most options as named get/set commands. reset returns paths,
 * buffers, close flags, the core and the writer state to their start values.
 */
package app.text;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class JsonStreamer
        extends TraceOutput
        implements Marker
    {

    /**
     * Collects written text when no output stream is open; it is emptied when the first token of
     * such a document is written.
     */
    public StringBuilder outputBuffer;
    public InputStream inputStream;
    public OutputStream outputStream;

    public String inputPath;
    public String sourceText;
    public String outputPath;
    /**
     * Set at the start of parse or of a document, these decide whether the stream is closed and
     * nulled once parsing ends or the document completes.
     */
    public boolean closeInputAfter;
    public boolean closeOutputAfter;
    /**
     * When a caller-supplied inputStream is used without inputPath, this value becomes
     * closeInputAfter, so true means parse closes the caller's stream.
     */
    public boolean useInputFile;
    /**
     * For a caller-supplied outputStream without outputPath, this value becomes closeOutputAfter
     * when the document starts.
     */
    public boolean useOutputFile;
    public boolean indentEnabled;
    /**
     * When non-empty, parse passes it to core.checkError after all input is consumed; if that
     * returns true, it is appended and a JsonException is thrown.
     */
    public String pendingError2;
    /**
     * Passed to JsonCore.escape for names and string values in writeToken; it is separate from
     * core.escapeNonAscii, which handleCommand sets as an integer.
     */
    public boolean escapeNonAscii;
    public boolean validateNames;

    /**
     * Writer state from getState: 0 rejects '}', ']' and names; 1 accepts only a name or '}'; 2
     * rejects '}', ']' and names; 3 rejects '}' and names; 4 rejects everything. writeToken moves
     * to 2 after a name, back to 1 after its value, and to 4 when no scope remains.
     */
    public StateStack scopeStack;
    public MessageListener listener;
    public JsonCore core;

    public JsonStreamer(Object param, Object ctx) {
        super(ctx);
        this.outputBuffer = new StringBuilder();
        this.sourceText = "";
        this.inputStream = null;
        this.outputStream = null;
        this.inputPath = "";
        this.outputPath = "";
        this.closeInputAfter = false;
        this.closeOutputAfter = false;
        this.useInputFile = true;
        this.useOutputFile = true;
        this.indentEnabled = false;
        this.pendingError2 = "";
        this.escapeNonAscii = true;
        this.validateNames = true;
        this.scopeStack = new StateStack();
        // listener is set only when param is a MessageListener; otherwise it stays null and
        // notifyError does nothing.
        if (param instanceof MessageListener) {
            this.listener = (MessageListener) param;
        }
        // The core has to exist before reset runs, because reset calls core.reset.
        this.core = new JsonCore(this, this.context);
        this.settings.setEncoding(StringTable.formatInts2(0, 5, 5));
        try {
            // A JsonException from this first reset is ignored, so construction always completes.
            this.reset();
        } catch (JsonException e) {
        }
    }

    public void endObject() {
        // Token type 1; writeToken accepts '}' only in state 1.
        this.writeToken("}", 1);
    }

    public void finish() {
        this.core.flush();
        StateStack stack = this.scopeStack;
        // True only for a writer that has had no token since reset, and such a writer passes. Any
        // other writer that has not reached state 4 has an unclosed document, and 10232 is thrown.
        boolean isInvalid = ((stack.top == null) && (stack.stack.size() == 0) && (stack.defaultState == 0));
        if (!isInvalid && (this.scopeStack.getState() != 4)) {
            throw new JsonException(10232, StringTable.formatInts2(132, 70, 118));
        }
        // A stream closed when the document completed is already null here, so only a still-open
        // stream is flushed.
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
            } catch (IOException e) {
                throw new JsonException(304, JsonException.messageOf(e));
            }
        }
    }

    public String getText() {
        return this.core.text;
    }

    public void setLenient(boolean value) {
        this.core.lenient = value;
    }

    public void flushCore() {
        this.core.flush();
    }

    public void beginArray() {
        // Token type 2; accepted in every state except 1 and 4.
        this.writeToken("[", 2);
    }

    public void appendRaw(String text) {
        this.core.appendRaw(text);
    }

    public String getBuffered() {
        return this.outputBuffer.toString();
    }

    @Override
    public String handleCommand(ParamToken cmd) {
        String currentPath;
        PathStack pathStack;

        // Each branch matches cmd against a table string. A bare command returns the current value
        // as text; otherwise the value is stored and "" is returned. Commands that match nothing
        // go to super.handleCommand.
        if (cmd.matches(StringTable.formatInts2(222, 12, 48))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.rootName).toString();
            }
            this.core.rootName = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(234, 15, 115))) {
            if (cmd.bare) {
                // This option is the inverse of mode 3. Reading gives true for any mode other than
                // 3; setting true selects mode 0 and false selects mode 3.
                return StringBuilderUtil.newBuilder("").append(!(this.core.mode == 3)).toString();
            }
            this.core.setMode(cmd.getBoolValue() ? 0 : 3);
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(249, 16, 111))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.pageName).toString();
            }
            this.core.pageName = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(265, 20, 90))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.trackName).toString();
            }
            this.core.trackName = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(285, 14, 89))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.dateValue).toString();
            }
            this.core.dateValue = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(299, 21, 25))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.commentText).toString();
            }
            this.core.commentText = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(320, 31, 76))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.category2).toString();
            }
            this.core.category2 = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(351, 23, 45))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.mode).toString();
            }
            // The value goes through setMode, which forwards to core.setMode, rather than being
            // assigned to the field directly.
            this.setMode(cmd.parseIntValue());
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(374, 13, 52))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.escapeNonAscii).toString();
            }
            // This is core.escapeNonAscii, set from an integer parse, not the boolean
            // escapeNonAscii field handled further down.
            this.core.escapeNonAscii = cmd.parseIntValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(387, 28, 73))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.useInputFile).toString();
            }
            this.useInputFile = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(415, 29, 96))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.useOutputFile).toString();
            }
            this.useOutputFile = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(444, 15, 109))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.escapeNonAscii).toString();
            }
            this.escapeNonAscii = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(459, 26, 105))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.lenient).toString();
            }
            this.core.lenient = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(485, 20, 26))) {
            if (cmd.bare) {
                // prefix and lastError are read and stored as raw strings, with no conversion.
                return this.core.prefix;
            }
            this.core.prefix = cmd.value;
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(505, 18, 117))) {
            if (cmd.bare) {
                return this.core.lastError;
            }
            this.core.lastError = cmd.value;
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(523, 11, 60))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.owner).toString();
            }
            // The owner is set through core.setOwner. A non-zero owner makes parse refuse to run
            // while core.validateNames is set.
            this.core.setOwner(cmd.parseIntValue());
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(534, 11, 110))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.indentEnabled).toString();
            }
            this.indentEnabled = cmd.getBoolValue();
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(545, 20, 73))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.validateNames).toString();
            }
            this.validateNames = cmd.getBoolValue();
            return "";
        }
        // read-only: the current position as a "/"-separated path
        if (cmd.matches(StringTable.formatInts2(565, 12, 36)) && cmd.bare) {
            // Only bare reads reach this code; a non-bare command with this name falls through to
            // the later checks and then to super. The path is built only while core.validateNames
            // is false. A named entry adds "/name" and an unnamed one adds "/[index]"; for
            // example, names "a" then "" with index 2 give "/a/[2]".
            if (!this.core.validateNames) {
                currentPath = "";
                pathStack = this.core.path;
                for (int i = 0; i < pathStack.size; i = i + 1) {
                    String name = pathStack.names[i];
                    boolean named = name.length() > 0;
                    if (named) {
                        currentPath = StringBuilderUtil.concatToBuilder(currentPath, "/").append(pathStack.names[i]).toString();
                    } else {
                        currentPath = StringBuilderUtil.appendIntAndString(StringBuilderUtil.concatToBuilder(currentPath, "/["), pathStack.indexes[i], "]");
                    }
                }
                return currentPath;
            }
            return "";
        }
        if (cmd.matches(StringTable.formatInts2(577, 16, 45))) {
            if (cmd.bare) {
                return StringBuilderUtil.newBuilder("").append(this.core.hasLastValue).toString();
            }
            // Setting this option assigns the same boolean to both core.trackName and
            // core.hasLastValue; reading it returns only hasLastValue.
            this.core.trackName = cmd.getBoolValue();
            this.core.hasLastValue = cmd.getBoolValue();
            return "";
        }
        return super.handleCommand(cmd);
    }

    @Override
    public void notifyError(int errorCode, String errorMessage) {
        MessageListener currentListener = this.listener;
        boolean notifyListener = currentListener != null;
        if (notifyListener) {
            currentListener.notifyError(errorCode, errorMessage);
        }
    }

    public void writeValue(String value, int valueType) {
        String token;
        int tokenKind = 9;
        // valueType maps to a token kind: 2 to 5 (quoted, escaped string), 3 to 6
        // (JsonCore.quoteValue), 4 to 7 (literal), 5 to 8 (a fixed text replaces the value), and
        // any other value to 9 (written as is).
        if (valueType == 2) {
            tokenKind = 5;
        } else if (valueType == 3) {
            tokenKind = 6;
        } else if (valueType == 4) {
            tokenKind = 7;
            // Lowercasing and trimming first means case and surrounding spaces don't matter when
            // writeToken checks the literal.
            token = value.toLowerCase();
            value = token.trim();
        } else if (valueType == 5) {
            tokenKind = 8;
        }
        this.writeToken(value, tokenKind);
    }

    public void writeNamedValue(String name, String value, int valueType) {
        // A name followed by its value moves an object scope from state 1 to 2 and back to 1.
        this.writeToken(name, 4);
        this.writeValue(value, valueType);
    }

    @Override
    public void onFlagChanged(boolean enabled) {
        boolean coreInitialized;

        // The core may be null here, so it is closed only if it exists, before the flag change is
        // passed to super.
        coreInitialized = this.core != null;
        if (coreInitialized) {
            this.core.close();
        }
        super.onFlagChanged(enabled);
    }

    public boolean hasEntry(String name) {
        return this.core.hasName(name);
    }

    public void reset() {
        // inputStream, outputStream and the option flags are left as they are, so a stream that is
        // still set is used by the next parse or document.
        this.pendingError2 = "";
        this.sourceText = "";
        this.outputBuffer = new StringBuilder();
        this.inputPath = "";
        this.outputPath = "";
        this.closeInputAfter = false;
        this.closeOutputAfter = false;
        this.core.reset();
        StateStack stack = this.scopeStack;
        // Clearing the stack and zeroing top and defaultState produce the untouched state that
        // finish accepts.
        stack.stack.clear();
        stack.top = null;
        stack.defaultState = 0;
    }

    public String getNameAt(int index) {
        // index should lie in 0 to getNameCount() - 1; the array access throws past the array's
        // length.
        return this.core.path.names[index];
    }

    public void setValidateNames(boolean enabled) {
        // This sets core.validateNames, which controls parse's owner check and the path command.
        // It is not the field writeToken passes to escape.
        this.core.validateNames = enabled;
    }

    public final void write(String text) {
        MessageListener activeListener = this.listener;
        boolean notifyListener = activeListener instanceof ProtocolSession;
        // Only a listener that is a ProtocolSession receives the written text as its header.
        if (notifyListener) {
            ((ProtocolSession) activeListener).setDefaultHeader(text);
        }
        // Text goes to the open stream, encoded with settings.encoding (null is treated as "");
        // otherwise it is appended to outputBuffer. An IOException becomes JsonException 305
        // naming outputPath.
        if (this.outputStream != null) {
            try {
                String encoding = this.settings.encoding;
                if (encoding == null) {
                    encoding = "";
                }
                byte[] bytes = Codec.encodeWithCharset(text, encoding);
                this.outputStream.write(bytes);
            } catch (IOException e) {
                throw new JsonException(305, StringTable.formatInts2(1084, 19, 120) + this.outputPath + StringTable.formatInts2(1103, 3, 67) + JsonException.messageOf(e));
            }
        } else {
            this.outputBuffer.append(text);
        }
    }

    public String getLastValue() {
        JsonCore currentCore = this.core;
        // The core's lastValue wins when hasLastValue is set; otherwise the text of core.element
        // is returned, and "" if there is no element.
        boolean hasLastValue = currentCore.hasLastValue;
        if (hasLastValue) {
            return currentCore.lastValue;
        }
        ElementNode2 element = currentCore.element;
        boolean noElement = element == null;
        if (noElement) {
            return "";
        }
        return element.text;
    }

    public int getDepth2() {
        return this.core.getDepth();
    }

    public void beginObject() {
        this.writeToken("{", 0);
    }

    public void setMode(int mode) {
        JsonCore currentCore = this.core;
        currentCore.setMode(mode);
    }

    public void writeName(String name) {
        this.writeToken(name, 4);
    }

    public String getErrorText() {
        return this.core.errorText();
    }

    public final void writeToken(String text, int tokenType) {
        String head;

        // Token types: 0 '{', 1 '}', 2 '[', 3 ']', 4 name, 5 to 9 values (see writeValue). The
        // steps run in this order: validate against the state, prepare the output on the first
        // token, add a comma, update the scope stack, format and indent, write, then advance the
        // state and close the output once the document completes.
        boolean isTokenValue = (tokenType >= 5) && (tokenType <= 9);
        int currentState = this.scopeStack.getState();

        // reject tokens that are not allowed in the current writer state
        if (currentState == 0) {
            // A document can't start with a closer or a name. A value or an opener can, so a
            // single scalar forms a whole document.
            boolean invalidTransition = (tokenType == 1) || (tokenType == 3) || (tokenType == 4);
            if (invalidTransition) {
                throw new JsonException(10232, StringTable.formatInts2(651, 99, 106));
            }
        } else if (currentState == 1) {
            // Inside an object, only a name or '}' is accepted.
            boolean needsStructureToken = (tokenType != 4) && (tokenType != 1);
            if (needsStructureToken) {
                throw new JsonException(10232, StringTable.formatInts2(750, 68, 64));
            }
        } else if (currentState == 2) {
            // After a name, a value or an opener must follow.
            boolean invalidTransition = (tokenType == 1) || (tokenType == 3) || (tokenType == 4);
            if (invalidTransition) {
                throw new JsonException(10232, StringTable.formatInts2(818, 97, 99));
            }
        } else if (currentState == 3) {
            // Values, openers and ']' are accepted here; names and '}' are rejected.
            boolean invalidTransition = (tokenType == 1) || (tokenType == 4);
            if (invalidTransition) {
                throw new JsonException(10232, StringTable.formatInts2(915, 87, 80));
            }
        } else if (currentState == 4) {
            // After the top-level value completes, every further token throws until reset.
            throw new JsonException(10232, StringTable.formatInts2(1002, 60, 86));
        }

        // On the first token, outputPath wins: a FileOutputStream is opened on it even if a stream
        // was supplied, and it is closed when the document ends. A supplied stream alone is closed
        // only if useOutputFile is true. With neither, outputBuffer is emptied, so getBuffered
        // returns only this document.
        if (currentState == 0) {
            boolean hasStreamOutput = this.outputStream != null;
            if (hasStreamOutput || (this.outputPath.length() > 0)) {
                try {
                    boolean outputFromPath = this.outputPath.length() > 0;
                    if (outputFromPath) {
                        this.outputStream = new FileOutputStream(this.outputPath);
                        this.closeOutputAfter = true;
                    } else {
                        this.closeOutputAfter = this.useOutputFile;
                    }
                } catch (IOException e) {
                    throw new JsonException(305, StringTable.formatInts2(1062, 19, 107) + this.outputPath + StringTable.formatInts2(1081, 3, 114) + JsonException.messageOf(e));
                }
            } else {
                this.outputBuffer.setLength(0);
            }
        }

        // A comma goes before a name in state 1, or before a value or opener in state 3, once the
        // current scope's count is above zero. For example, after '{', name "a" and
        // writeValue("1", 1), the count is 1, so name "b" is written as ,"b": and the output
        // becomes {"a":1,"b":.
        boolean needsComma = ((currentState == 1) && (tokenType == 4) && (this.scopeStack.top.count > 0))
                || ((currentState == 3) && (isTokenValue || (tokenType == 0) || (tokenType == 2))
                && (this.scopeStack.top.count > 0));
        if (needsComma) {
            this.write(",");
        }

        switch (tokenType) {
            case 0:
                // A nested opener is first counted in the enclosing scope, so a sibling after it
                // gets its comma; only then is the new scope pushed. For '{' the state becomes 1,
                // so a name has to come next.
                boolean incrementBeforePush = this.scopeStack.hasState();
                if (incrementBeforePush) {
                    this.scopeStack.incrementDepth();
                }
                this.scopeStack.pushState(0);
                this.scopeStack.setState(1);
                break;
            case 1:
                // A closer pops its scope, and the parent's state is adjusted after the text is
                // written.
                this.scopeStack.popState();
                break;
            case 2:
                boolean incrementBeforeArrayPush = this.scopeStack.hasState();
                if (incrementBeforeArrayPush) {
                    this.scopeStack.incrementDepth();
                }
                this.scopeStack.pushState(1);
                break;
            case 3:
                this.scopeStack.popState();
                break;
            case 4:
                // A name is quoted, escaped with escapeNonAscii and validateNames, and followed by
                // a colon; a string value is quoted the same way without the colon.
                text = StringBuilderUtil.newBuilder("\"").append(JsonCore.escape(text, this.escapeNonAscii, this.validateNames)).append("\":").toString();
                break;
            case 5:
                text = StringBuilderUtil.newBuilder("\"").append(JsonCore.escape(text, this.escapeNonAscii, this.validateNames)).append("\"").toString();
                break;
            case 6:
                text = JsonCore.quoteValue(text);
                break;
            case 7: {
                // After writeValue's lowercase and trim, the literal has to equal one of two table
                // strings exactly; otherwise 10232 is thrown.
                boolean validLiteral = text.equals(StringTable.formatInts2(593, 4, 24)) || text.equals(StringTable.formatInts2(597, 5, 100));
                if (!validLiteral) {
                    throw new JsonException(10232, StringTable.formatInts2(602, 45, 23));
                }
                break;
            }
            case 8:
                // The given text is discarded and a fixed table string is written instead.
                text = StringTable.formatInts2(647, 4, 125);
                break;
            default:
                break;
        }

        // After a name, the value gets one leading space. Otherwise each token gets two spaces per
        // stack entry, one fewer for an opener because its own scope is already pushed. Every
        // token except the first, and except a value after a name, starts with "\r\n". For
        // example, a name two objects deep gets "\r\n" plus four spaces.
        if (this.indentEnabled) {
            if (currentState == 2) {
                text = StringBuilderUtil.concat(" ", text);
            } else {
                int stackSize = this.scopeStack.stack.size();
                boolean adjustDepth = (tokenType == 0) || (tokenType == 2);
                if (adjustDepth) {
                    stackSize = stackSize - 1;
                }
                head = "";
                int i = 0;
                while (i < stackSize) {
                    head = StringBuilderUtil.concat(head, "  ");
                    i = i + 1;
                }
                text = StringBuilderUtil.concat(head, text);
            }
            boolean emptyState = currentState == 0;
            if (!emptyState) {
                boolean inlineState = currentState == 2;
                if (!inlineState) {
                    text = StringBuilderUtil.concat("\r\n", text);
                }
            }
        }

        this.write(text);

        // After a value or a closer, the document is complete (state 4) if no scope remains; if
        // the value answered a name, the object goes back to state 1 to wait for the next name.
        boolean isContainer = isTokenValue;
        boolean isObjectEnd = tokenType == 1;
        boolean isArrayEnd = tokenType == 3;
        if (isContainer || isObjectEnd || isArrayEnd) {
            boolean hasState = this.scopeStack.hasState();
            if (!hasState) {
                this.scopeStack.setState(4);
            } else {
                boolean inValueState = this.scopeStack.getState() == 2;
                if (inValueState) {
                    this.scopeStack.setState(1);
                }
            }
        } else if (tokenType == 4) {
            this.scopeStack.setState(2);
        }

        // A value is counted in its enclosing scope so the next sibling gets a comma. Openers were
        // counted before their push, and closers are not counted again.
        boolean hasState = this.scopeStack.hasState();
        if (hasState && isTokenValue) {
            this.scopeStack.incrementDepth();
        }

        // On completion the stream is flushed and, if closeOutputAfter is set, closed and nulled;
        // IOExceptions here are ignored. outputBuffer keeps its text.
        boolean finished = this.scopeStack.getState() == 4;
        if (finished) {
            boolean hasOutputStream = this.outputStream != null;
            if (hasOutputStream) {
                try {
                    this.outputStream.flush();
                } catch (IOException suppressed) {
                }
            }
            boolean shouldClose = this.closeOutputAfter;
            if (shouldClose) {
                boolean hasOpenOutput = this.outputStream != null;
                if (hasOpenOutput) {
                    try {
                        this.outputStream.close();
                    } catch (IOException suppressed) {
                    }
                    this.outputStream = null;
                }
            }
        }
    }

    public void endArray() {
        // Token type 3; writeToken accepts ']' only in state 3.
        this.writeToken("]", 3);
    }

    public void parse() {
        // Parsing is refused with 202 when core.owner is non-zero while core.validateNames is set.
        boolean hasOwner = this.core.owner != 0;
        if (hasOwner && this.core.validateNames) {
            throw new JsonException(202, StringTable.formatInts2(45, 67, 91));
        }

        boolean hasInputStream = this.inputStream != null;
        // With neither a stream nor a path, sourceText is parsed in one call; otherwise the core
        // is reset and the input is fed in chunks.
        if (!hasInputStream && (this.inputPath.length() <= 0)) {
            this.core.parseText(this.sourceText);
        } else {
            try {
                this.core.reset();
                boolean inputFromPath = this.inputPath.length() > 0;
                // inputPath takes priority over a supplied inputStream, and a file opened from it
                // is always closed. A supplied stream is closed only if useInputFile is true.
                if (inputFromPath) {
                    this.inputStream = new FileInputStream(this.inputPath);
                    this.closeInputAfter = true;
                } else {
                    this.closeInputAfter = this.useInputFile;
                }

                int bufferSize = 131072;
                InputStream stream = this.inputStream;
                String encoding = this.settings.getEncoding();
                InputStreamReader maybeReader;
                try {
                    maybeReader = new InputStreamReader(stream, encoding);
                } catch (UnsupportedEncodingException e) {
                    // An unsupported encoding name falls back to the platform default charset
                    // instead of failing.
                    maybeReader = new InputStreamReader(stream);
                }

                BufferedReader reader = new BufferedReader(maybeReader);
                // Input is read in chunks of up to 131072 chars, and the core receives each chunk
                // with an offset and length, so one token can arrive split over two consume calls.
                char[] buffer = new char[bufferSize];
                boolean firstChunk = true;
                while (true) {
                    int read = reader.read(buffer, 0, bufferSize);
                    if (read <= 0) {
                        break;
                    }
                    // skip a leading byte order mark (only at the start of the input)
                    boolean hasBom = firstChunk && buffer[0] == '\ufeff';
                    firstChunk = false;
                    if (hasBom) {
                        // For example, a first read of 10 chars starting with U+FEFF is passed
                        // with offset 1 and length 9. Later chunks are passed whole even if they
                        // start with that char.
                        int consumeLength = read - 1;
                        this.core.consume(buffer, 1, consumeLength);
                    } else {
                        this.core.consume(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                // Open and read failures both become 305 naming inputPath. The finally block
                // closes the stream whether or not an error occurred, ignores close errors, and
                // nulls the field so the next parse doesn't reuse it.
                throw new JsonException(305, StringTable.formatInts2(112, 17, 61) + this.inputPath
                    + StringTable.formatInts2(129, 3, 63) + JsonException.messageOf(e));
            } finally {
                boolean shouldClose = this.closeInputAfter;
                if (shouldClose) {
                    boolean hasOpenInput = this.inputStream != null;
                    if (hasOpenInput) {
                        try {
                            this.inputStream.close();
                        } catch (IOException e) {
                        }
                        this.inputStream = null;
                    }
                }
            }
        }

        // This check runs only after all input has been consumed. It passes pendingError2 to the
        // core and throws with code 0 and the core's error text.
        boolean shouldEmitError = (this.pendingError2.length() > 0)
                && this.core.checkError(this.pendingError2);
        if (shouldEmitError) {
            this.core.appendRaw(this.pendingError2);
            throw new JsonException(0, this.core.errorText());
        }
    }

    public int getNameCount() {
        // The core path's size, which is the valid index range for getNameAt.
        return this.core.path.size;
    }
    }
