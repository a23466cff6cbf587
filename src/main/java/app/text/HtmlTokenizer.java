/*
 * Incremental markup tokenizer: appendInput adds text to a buffer, and tokenize runs a
 * numbered-state machine over the new characters. It reports text, tags, entities, comments,
 * declarations, processing instructions and bracketed sections to an optional TokenHandler, and
 * collects attributes along the way. The state cases and the emit methods share buffer positions
 * held in fields: mark, name, text, token and entity ranges. Each case sets these before it calls
 * an emit method, so the order of those assignments matters. The machine's state persists between
 * calls, so a tag or entity split across two chunks continues where it stopped. With tree options
 * on, start and end tags also drive element balance checks, namespace scopes and an ElementNode
 * tree that findNode and setCurrentPath navigate by slash-separated paths.
 */
package app.text;

import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All scanning state lives in public fields, so callers and handler callbacks can read current
 * positions and collections between events. handleCommand, notifyError and onFlagChanged override
 * Flags members, and handleCommand falls back to the Flags version for commands it does not match.
 */
public class HtmlTokenizer extends Flags {

    /**
     * Used only for processing instructions: after the first space of the instruction text, each
     * match supplies an attribute name from group 1 and a value from group 3.
     */
    public static PatternWrapper xmlDeclPattern;
    /**
     * Compared with tag names ignoring case. A start tag with this name switches inRawText on, and
     * an end tag with this name switches it off.
     */
    public static final String RAW_TEXT_ELEMENT;
    /**
     * While treeBuilding is on, an attribute whose name starts with this prefix is handled as a
     * namespace declaration rather than as an ordinary attribute.
     */
    public static final String XMLNS_PREFIX;
    /**
     * Put in front of the element name in error 201, which is thrown for an end tag that has no
     * matching open element.
     */
    public static final String ERROR_PREFIX;
    /** Character classes: bit 1 whitespace, bit 2 name start, bit 4 name character. */
    public static final byte[] CHAR_CLASS_TABLE;
    /**
     * Starts as the shared CHAR_CLASS_TABLE. The digit option swaps in a private copy before it
     * changes anything, so other instances keep the default classes.
     */
    public byte[] charClasses;
    /**
     * Number of the tokenize case that handles the next character; 0 is plain text and 1 is a tag
     * name.
     */
    public int state;
    /**
     * Buffer index of the '<' that began the latest tag; used as an element's end offset and
     * reported by the offset command.
     */
    public int tagOffset;
    /**
     * Exclusive end of the pending text run that starts at textStart.
     */
    public int textEnd;
    /**
     * Moved up to tokenEnd after each emitted event. appendInput treats everything before it as
     * consumed when it trims the buffer.
     */
    public int tokenStart;
    /**
     * Interns tag and attribute names straight from buffer ranges; reset replaces it with a new
     * one.
     */
    public StringInterner slicer;
    /**
     * Exclusive end of the entity name, which is the index of the character that ended it.
     */
    public int entityEnd;
    /**
     * Start of the pending text run. flushText emits [textStart, textEnd) and then moves this
     * forward.
     */
    public int textStart;
    /**
     * Path of the last findNode call, stored as given, including any leading '/'. It is the key of
     * a one-entry cache, and an empty string means nothing is cached.
     */
    public String lastPath;
    /**
     * End of the current token, usually just past its last character.
     */
    public int tokenEnd;
    /**
     * Result of the last findNode call, possibly null, returned again for a repeated absolute
     * path.
     */
    public ElementNode lastMatch;
    /**
     * Start of the general-purpose range read by currentName and takeText. Depending on the state
     * it brackets a name, a value, a comment body, declaration text or a section name.
     */
    public int markStart;
    /**
     * Exclusive end of the range that starts at markStart.
     */
    public int nameEnd;
    /**
     * Index just after the '&', where the entity name begins.
     */
    public int entityStart;
    /**
     * Name of the start tag being scanned. It is kept after the name range is reused, so that
     * self-closing tags can report it again.
     */
    public String currentTagName;
    /**
     * Running total of characters deleted from the front of the buffer. Adding it turns buffer
     * offsets back into offsets into the whole input.
     */
    public int discardedChars;
    /**
     * Name of the attribute being scanned; emitAttribute resets it to "".
     */
    public String currentAttrName;
    /**
     * Holds all unconsumed input. Every offset field indexes into it, so trimming it requires
     * shifting those fields too.
     */
    public StringBuilder buffer;
    /**
     * Enables name resolution, the element balance checks, namespace scopes and the strict error
     * checks. It is only ever switched on, never off, in this code.
     */
    public boolean treeBuilding;
    /**
     * Enables building the ElementNode tree and appending text to the current node.
     */
    public boolean buildTree;
    /**
     * When false, appendInput deletes consumed input before appending new text. When true, the
     * whole buffer is kept, which the node-range command needs.
     */
    public boolean discardConsumed;
    /**
     * In strict mode, makes a '<' that cannot start markup an error rather than text.
     */
    public boolean strictBracket;
    /**
     * When true, isLenient stays true even while treeBuilding, so the strict checks are skipped.
     */
    public boolean lenient;
    /**
     * Allows "--" followed by something other than '>' inside a comment (state 31) instead of
     * throwing.
     */
    public boolean commentLenient;
    /**
     * Names of the open start tags while treeBuilding. emitTag requires the last entry to equal
     * each end tag's name.
     */
    public Vector openElements;
    /**
     * ScopedName entries added for namespace declarations when recordNamespaces is set.
     * setCurrentPath replaces this vector with the chosen node's own.
     */
    public Vector namespaces;
    /**
     * When false, namespace declarations are still registered on openTagTracker but not added to
     * namespaces.
     */
    public boolean recordNamespaces;
    /**
     * When true, setCurrentPath calls expandRange on the node it selects.
     */
    public boolean autoExpand;
    /**
     * Attributes of the tag being scanned. A new vector is made at every '<' unless
     * discardAttributes is set.
     */
    public Vector attributes;
    /**
     * First node built, set when a node is created with no parent.
     */
    public ElementNode rootNode;
    /**
     * Innermost open node while building; setCurrentPath can move it to any node in the tree.
     */
    public ElementNode currentNode;
    /**
     * Bit 1 allows unknown attribute prefixes and bit 2 allows unknown element prefixes. An
     * allowed case is reported through notifyError; a disallowed one throws.
     */
    public int features;
    /**
     * When true, each '\n' in text flushes the line in flushText mode 3.
     */
    public boolean flushOnNewline;
    /**
     * True between a start tag and the end tag named RAW_TEXT_ELEMENT. While it is set, start tags
     * are read as text.
     */
    public boolean inRawText;
    public boolean preserveWhitespace;
    public boolean lowercaseNames;
    /**
     * Index of the next character to read. The character just read is at position - 1.
     */
    public int position;
    /**
     * Collects a value that contains entities: literal pieces and decoded entities in order.
     * takeText returns it.
     */
    public StringBuffer entityBuffer;
    /**
     * Set when the current attribute value contains an entity, so takeText reads entityBuffer
     * instead of the plain range.
     */
    public boolean entityPending;
    /**
     * Receives every event; null when the constructor argument is not a TokenHandler, and every
     * call site checks for that.
     */
    public TokenHandler handler;
    /**
     * When true, tokenize calls rethrowPending after each scan.
     */
    public boolean resetAfterScan;
    /**
     * Records the current state of the digit option in handleCommand.
     */
    public boolean digitAttrNames;
    /**
     * When true, '&' in text and in quoted values is an ordinary character.
     */
    public boolean ignoreEntities;
    /**
     * When false, names given to the handler in the non-resolving paths lose everything up to the
     * first colon.
     */
    public boolean keepPrefixes;
    /**
     * When true, decodeEntity does not call onEntity, so the handler cannot rewrite entity text.
     */
    public boolean passThroughEntities;
    /**
     * When true, attributes are neither collected nor cleared, and values are read and dropped.
     */
    public boolean discardAttributes;
    /**
     * Value 1 turns on built-in entity decoding even without buildTree.
     */
    public int escapeLevel;
    /**
     * Resolved names of the open elements while treeBuilding. The namespace command can also fill
     * in their comment fields.
     */
    public Stack<LabeledStrings> elementStack;
    /**
     * Namespace scope state: a lookup from key to ScopedName, a depth count of open start tags, a
     * list of scope entries and the current scope list.
     */
    public NestingState openTagTracker;

    /**
     * The handler is kept only if it implements TokenHandler. Defaults: features 3 allows unknown
     * names of both kinds, entities go to onEntity, and the buffer is kept whole because
     * discardConsumed is true.
     */
    public HtmlTokenizer(Object handler, Object flags) {
        super(flags);
        charClasses = CHAR_CLASS_TABLE;
        state = 0;
        slicer = null;
        currentTagName = null;
        currentAttrName = null;
        buffer = null;
        treeBuilding = false;
        buildTree = false;
        discardConsumed = true;
        strictBracket = true;
        lenient = false;
        commentLenient = false;
        openElements = null;
        namespaces = null;
        recordNamespaces = true;
        autoExpand = true;
        attributes = null;
        rootNode = null;
        currentNode = null;
        features = 3;
        flushOnNewline = true;
        inRawText = false;
        preserveWhitespace = false;
        lowercaseNames = false;
        position = 0;
        entityBuffer = new StringBuffer();
        entityPending = false;
        this.handler = null;
        resetAfterScan = true;
        digitAttrNames = false;
        ignoreEntities = false;
        keepPrefixes = true;
        passThroughEntities = false;
        discardAttributes = false;
        escapeLevel = 0;
        elementStack = new Stack<>();
        if (handler instanceof TokenHandler) {
            this.handler = (TokenHandler) handler;
        }
        openElements = new Vector();
        openTagTracker = new NestingState();
        attributes = new Vector();
        namespaces = new Vector();
        // Must come last. reset clears openElements, the tracker entries, attributes and
        // namespaces, so those must already exist, and it is what creates the buffer and the
        // interner.
        reset();
    }

    /**
     * Expects markStart and nameEnd to bracket the comment body. Pending text is flushed first so
     * events stay in document order, and tokenStart then catches up to mark the comment consumed.
     */
    public final void emitComment() {
        flushText(0);
        String s = currentName();
        if (handler != null)
            handler.onComment(s);
        tokenStart = tokenEnd;
    }

    /**
     * Returns "" when the range is empty or inverted. Inversion can happen because flushText mode
     * 3 moves textStart forward only to a trim point.
     */
    public String pendingText() {
        int end = textEnd;
        return end <= textStart ? "" : Codec.substringRange(buffer, textStart, end);
    }

    /**
     * Resolves an attribute name. The text before the first colon is the prefix and is looked up
     * in openTagTracker; a colon at index 0 does not count, so ":b" has no prefix and local name
     * ":b". Without a prefix no lookup is made and the mapped value is "". Example: "a:b" gives
     * prefix "a" and local name "b".
     */
    public final LabeledStrings parseQName(String qName) {
        String prefix, localName;
        int colon = qName.indexOf(':');
        if (colon > 0) {
            prefix = qName.substring(0, colon);
            if (prefix.equals(StringTable.joinInts2(1087, 3, 1))) {
                StringTable.joinInts2(1090, 36, 51);
            }
            localName = qName.substring(colon + 1);
        } else {
            prefix = "";
            localName = qName;
        }
        String mapped = "";
        if (prefix.length() != 0) {
            // An unknown prefix throws 203 unless bit 1 of features is set. When it is set, the
            // problem goes through notifyError and the mapped value stays "".
            ScopedName sn = openTagTracker.lookup(prefix);
            if (sn == null) {
                String s = StringTable.joinInts2(1039, 48, 48);
                if (!isUnknownPrefixAllowed())
                    throw new TokenException(203, s);
                notifyError(203, s);
            } else
                mapped = sn.localName;
        }
        return new LabeledStrings(prefix, localName, mapped, qName);
    }

    /**
     * A self-closing tag produces a start event and then an end event, both with close true.
     * emitTag reads the name from currentTagName because markStart has already moved past it.
     */
    public final void closeSelfClosingTag() {
        startTag(true);
        emitTag(true);
    }

    /**
     * buildTree follows the flag, but treeBuilding is only ever switched on, so passing false
     * stops node building while the balance and namespace checks stay active. discardConsumed
     * follows the flag, so building a tree also keeps the whole buffer that node offsets index
     * into.
     */
    public void setTreeBuilding(boolean flag) {
        buildTree = flag;
        if (flag) {
            treeBuilding = true;
        }
        discardConsumed = flag;
    }

    /**
     * Returns the raw buffer text of the markStart..nameEnd range, with no entity decoding.
     */
    public String currentName() {
        return Codec.substringRange(buffer, markStart, nameEnd);
    }

    /**
     * Clearing lastPath stops findNode from answering from its cache once new input arrives. When
     * discardConsumed is false, the consumed front of the buffer is deleted first and every stored
     * offset is shifted down by the same amount, clamped at 0.
     */
    public void appendInput(String input) {
        lastPath = "";
        if (!discardConsumed) {
            int toDelete;
            // In text state with text pending before tokenStart, deletion stops at textStart so
            // the pending text survives. tokenStart is then set to that amount so the shift below
            // uses it.
            if (state == 0 && textStart < tokenStart) {
                toDelete = textStart;
                buffer.delete(0, toDelete);
                tokenStart = toDelete;
                discardedChars += toDelete;
            } else if (tokenStart > 0) {
                toDelete = tokenStart >= buffer.length() ? buffer.length() : tokenStart;
                buffer.delete(0, toDelete);
                discardedChars += toDelete;
            }
            // Example: with tokenStart 10 and textStart 12, the else branch deletes 10 characters,
            // textStart becomes 2 and tokenStart 0. Offsets that were already behind the cut
            // become 0.
            if (tokenStart > 0) {
                int offset = tokenStart;
                markStart = markStart < offset ? 0 : markStart - offset;
                nameEnd = nameEnd < offset ? 0 : nameEnd - offset;
                textStart = textStart < offset ? 0 : textStart - offset;
                textEnd = textEnd < offset ? 0 : textEnd - offset;
                tokenEnd = tokenEnd < offset ? 0 : tokenEnd - offset;
                position = position < offset ? 0 : position - offset;
                tagOffset = tagOffset < offset ? 0 : tagOffset - offset;
                entityStart = entityStart < offset ? 0 : entityStart - offset;
                entityEnd = entityEnd < offset ? 0 : entityEnd - offset;
                // The current node's start offset is shifted only while its endOffset is still 0
                // and the offset lies at or past the cut.
                if (preserveWhitespace && buildTree && (currentNode != null) && currentNode.endOffset == 0 && (currentNode.startOffset >= offset))
                    currentNode.startOffset -= offset;
                tokenStart = 0;
            }
        }
        buffer.append(input);
        int n = input.length();
        // Scans the n characters beyond position. When the previous scan reached the end of the
        // buffer, this end is exactly the new buffer length.
        int length = position + n;
        tokenize(length);
    }

    /**
     * Emits the pending text range: 0 as text, 1 as raw text, 2 as trimmed text followed by
     * the trailing whitespace as raw text, 3 as trimmed text at a line end.
     */
    public final void flushText(int mode) {
        // With nothing pending, textStart jumps to position. The exception is state 8 without
        // preserveWhitespace, where it is left in place.
        if (textStart >= textEnd) {
            if (preserveWhitespace || state != 8) {
                textStart = position;
            }
            return;
        }
        switch (mode) {
            case 0:
                String text = pendingText();
                emitText(text);
                // With a tree, each piece emitted as text is also appended to the current node's
                // text.
                if (buildTree && currentNode != null)
                    currentNode.text = StringBuilderUtil.appendTwo(new StringBuilder(), currentNode.text, text);
                break;
            case 3:
                // Mode 3 trims trailing whitespace, emits what is left and sets textStart to the
                // trim point, so the whitespace and newline stay pending. It returns early,
                // without moving textStart to textEnd. Example: "ab  \ncd<" emits "ab" at the
                // newline, and at '<' mode 2 emits "  \ncd".
                int end = textEnd;
                for (; end > textStart && (charClasses[buffer.charAt(end - 1)] & 1) != 0; end--) {
                }
                if (end > textStart) {
                    text = Codec.substringRange(buffer, textStart, end);
                    emitText(text);
                    tokenStart = tokenEnd;
                    if (buildTree && currentNode != null)
                        currentNode.text = StringBuilderUtil.appendTwo(new StringBuilder(), currentNode.text, text);
                }
                textStart = end;
                return;
            case 1:
                text = pendingText();
                if (handler != null)
                    handler.onRawText(text);
                break;
            case 2:
                // Unless whitespace is preserved, the trailing whitespace goes to onRawText
                // separately from the trimmed text. Whitespace before a tag is therefore reported
                // apart from content.
                int end1 = textEnd;
                if (!preserveWhitespace)
                    for (; end1 > textStart && (charClasses[buffer.charAt(end1 - 1)] & 1) != 0; end1--) {
                    }
                if (end1 > textStart) {
                    text = Codec.substringRange(buffer, textStart, end1);
                    emitText(text);
                    if (buildTree && currentNode != null)
                        currentNode.text = StringBuilderUtil.appendTwo(new StringBuilder(), currentNode.text, text);
                }
                if (end1 < textEnd) {
                    text = Codec.substringRange(buffer, end1, textEnd);
                    if (handler != null)
                        handler.onRawText(text);
                }
                break;
        }
        // Modes 0, 1 and 2 end here, marking the whole range consumed.
        tokenStart = tokenEnd;
        textStart = textEnd;
    }

    /**
     * Turns the entity name in [entityStart, entityEnd) into text. The terminator is the character
     * that ended the name, and only ';' is kept when the entity is left as written.
     */
    public final String decodeEntity(char terminator) {
        StringBuffer result = new StringBuffer(16);
        StringBuilder buf = buffer;
        int start = entityStart;
        int end = entityEnd;
        // Built-in decoding runs only with buildTree or escapeLevel 1. It compares character codes
        // with the letters of lt, gt, amp, apos and quot, and handles '#' followed by decimal
        // digits or by 'x' and hex digits.
        if (buildTree || escapeLevel == 1) {
            int len = end - start;
            if (len == 2 && buf.charAt(start) == 108 && buf.charAt(start + 1) == 116)
                result.append('<');
            else if (len == 2 && buf.charAt(start) == 103 && buf.charAt(start + 1) == 116)
                result.append('>');
            else if (len == 3 && buf.charAt(start) == 97 && buf.charAt(start + 1) == 109 && buf.charAt(start + 2) == 112)
                result.append('&');
            else if (len == 4 && buf.charAt(start) == 97 && buf.charAt(start + 1) == 112 && buf.charAt(start + 2) == 111 && buf.charAt(start + 3) == 115)
                result.append('\'');
            else if (len == 4 && buf.charAt(start) == 113 && buf.charAt(start + 1) == 117 && buf.charAt(start + 2) == 111 && buf.charAt(start + 3) == 116)
                result.append('\"');
            else if (len > 0 && buf.charAt(start) == 35) {
                try {
                    // Example: "#x41" parses "41" as hex and "#65" parses "65" as decimal; both
                    // give 'A'.
                    result.append((char) (buf.charAt(start + 1) == 120 ? (int) Codec.parseHexInt(Codec.substringRange(buf, start + 2, end)) : Integer.parseInt(Codec.substringRange(buf, start + 1, end))));
                } catch (Exception e) {
                    // a malformed numeric reference is kept as written below
                }
            }
        }
        // Anything left undecoded is kept as written: '&', then the name, then ';' only if ';'
        // ended it.
        if (result.length() == 0) {
            String name = slice(entityStart, entityEnd);
            // An empty name, as in "& " or "&;", is error 204 only in strict mode. The message
            // includes the character before entityStart, which is the '&'.
            if (!isLenient() && Codec.isNullOrEmpty(name)) {
                throw new TokenException(204, StringTable.joinInts2(949, 20, 127) + buffer.charAt(entityStart - 1) + StringTable.joinInts2(969, 11, 15));
            }
            result.append('&').append(name);
            // Example: without decoding, "&amp;" yields "&amp;" and "&amp " yields "&amp"; in the
            // second case the caller reads the space again.
            if (terminator == 59)
                result.append(terminator);
        }
        // The handler gets the name and a one-element array holding the result, and whatever it
        // leaves in ref[0] becomes the result.
        if (!passThroughEntities) {
            String name = slice(entityStart, entityEnd);
            if (handler != null) {
                String[] ref = new String[]{result.toString()};
                handler.onEntity(name, ref);
                result.setLength(0);
                result.append(ref[0]);
            }
        }
        return result.toString();
    }

    public String slice(int rangeStart, int rangeEnd) {
        return Codec.substringRange(buffer, rangeStart, rangeEnd);
    }

    /**
     * Each branch matches one option. A bare command returns the current value as text, usually
     * "true" or "false". A command with a value sets the option and returns "". Unmatched commands
     * go to Flags.
     */
    @Override
    public String handleCommand(ParamToken command) {
        if (command.matches(StringTable.joinInts2(89, 26, 67))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append((features & 1) != 0).toString();
            // Bit 1 of features is read by isUnknownPrefixAllowed; & -2 clears only that bit.
            features = command.getBoolValue() ? (features | 1) : (features & -2);
            return "";
        }
        if (command.matches(StringTable.joinInts2(115, 24, 1))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append((features & 2) != 0).toString();
            // The same for bit 2, which isUnknownNamespaceAllowed reads; & -3 clears only bit 2.
            features = command.getBoolValue() ? (features | 2) : (features & -3);
            return "";
        }
        if (command.matches(StringTable.joinInts2(139, 12, 18))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(discardConsumed).toString();
            discardConsumed = command.getBoolValue();
            return "";
        }
        if (command.matches(StringTable.joinInts2(151, 22, 66))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(passThroughEntities).toString();
            passThroughEntities = command.getBoolValue();
            return "";
        }
        if (command.matches(StringTable.joinInts2(173, 12, 47))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(commentLenient).toString();
            commentLenient = command.getBoolValue();
            return "";
        }
        if (command.matches(StringTable.joinInts2(185, 17, 51))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(autoExpand).toString();
            autoExpand = command.getBoolValue();
            return "";
        }
        // Takes a value split at its first colon; without a colon it does nothing. The ScopedName
        // gets the part after the colon first. With elements open, each open element whose title
        // equals the part before the colon and whose comment is still "" gets the part after it as
        // its comment. With nothing open, the pair is registered on openTagTracker instead.
        if (command.matches(StringTable.joinInts2(202, 15, 111))) {
            if (command.bare) {
                return "";
            } else {
                String value = command.value;
                int colon = value.indexOf(":");
                if (colon > -1) {
                    String uri = value.substring(0, colon);
                    String prefix = value.substring(colon + 1);
                    ScopedName scoped = new ScopedName(prefix, uri);
                    if (recordNamespaces) {
                        namespaces.add(scoped);
                    }
                    int entryCount = elementStack.size();
                    if (entryCount > 0) {
                        for (int i = 0; i < entryCount; i++) {
                            LabeledStrings node = elementStack.get(i);
                            if (node.title.equals(uri) && node.comment.equals("")) {
                                node.comment = prefix;
                            }
                        }
                    } else {
                        openTagTracker.register(scoped);
                    }
                }
                return "";
            }
        }

        if (command.matches(StringTable.joinInts2(217, 18, 110))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(preserveWhitespace).toString();
            preserveWhitespace = command.getBoolValue();
            return "";
        }
        if (command.matches(StringTable.joinInts2(235, 16, 92))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(lowercaseNames).toString();
            lowercaseNames = command.getBoolValue();
            return "";
        }
        // Reports whether a path resolves in the tree; null, "", "." or no tree gives "false". It
        // goes through findNode, so it also updates the path cache.
        if (command.matches(StringTable.joinInts2(251, 8, 55)) && !command.bare) {
            String val = command.value;
            return StringBuilderUtil.newBuilder("").append(!(val == null || val.equals("") || val.equals(".") || (rootNode == null) || (findNode(val) == null))).toString();
        }
        if (command.matches(StringTable.joinInts2(259, 21, 24))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(resetAfterScan).toString();
            resetAfterScan = command.getBoolValue();
            return "";
        }
        if (command.matches(StringTable.joinInts2(280, 17, 68))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(digitAttrNames).toString();
            // The first time digits are enabled, the shared table is copied, so other tokenizers
            // keep the default classes. Bit 2 on '0' to '9' lets tag, end-tag and attribute names
            // start with a digit.
            boolean digits = command.getBoolValue();
            if (digits && charClasses == CHAR_CLASS_TABLE)
                System.arraycopy(CHAR_CLASS_TABLE, 0, charClasses = new byte[CHAR_CLASS_TABLE.length], 0, CHAR_CLASS_TABLE.length);
            // This loop runs whether the option is being turned on or off. With it off the
            // name-start bit is cleared, which the shared table never has for digits.
            for (int i = 48; i < 58; i++)
                charClasses[i] = (byte) (digits ? (charClasses[i] | 2) : (charClasses[i] & ~2));

            digitAttrNames = digits;
            return "";
        }
        // Returns the source text of the current node's range, but only when the buffer is kept
        // whole. After trimming, node offsets need not match the buffer.
        if (command.matches(StringTable.joinInts2(297, 9, 26)) && command.bare)
            return currentNode != null && discardConsumed ? Codec.substringRange(buffer, currentNode.startOffset, currentNode.endOffset) : "";
        // Returns the buffer text from tokenStart to tokenEnd.
        if (command.matches(StringTable.joinInts2(306, 7, 96)) && command.bare)
            return buffer.substring(tokenStart, tokenEnd);
        if (command.matches(StringTable.joinInts2(313, 23, 105))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(escapeLevel).toString();
            // parseIntValue gives the level; only 1 has an effect in decodeEntity.
            escapeLevel = command.parseIntValue();
            return "";
        }
        // Offset of the latest '<'. While the buffer is trimmed, discardedChars is added so the
        // value counts from the start of all input.
        if (command.matches(StringTable.joinInts2(336, 20, 84)) && command.bare)
            return !discardConsumed ? StringBuilderUtil.newBuilder("").append(discardedChars + tagOffset).toString() : StringBuilderUtil.newBuilder("").append(tagOffset).toString();
        if (command.matches(StringTable.joinInts2(356, 20, 124))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(strictBracket).toString();
            strictBracket = command.getBoolValue();
            return "";
        }
        if (command.matches(StringTable.joinInts2(376, 23, 5))) {
            // The bare form returns one of two fixed strings rather than the boolean's own text.
            if (command.bare)
                return lenient ? StringTable.joinInts2(399, 4, 122) : StringTable.joinInts2(403, 5, 120);
            lenient = command.getBoolValue();
            return "";
        }
        if (command.matches(StringTable.joinInts2(408, 17, 30))) {
            if (command.bare)
                return StringBuilderUtil.newBuilder("").append(ignoreEntities).toString();
            ignoreEntities = command.getBoolValue();
            return "";
        }
        return super.handleCommand(command);
    }

    /**
     * Opening resolves the name and pushes it on elementStack. Closing peeks the top, and an empty
     * stack throws 201. The top is popped only when its value equals the name; otherwise the stack
     * is left alone and the name is resolved afresh. emitTag checks element balance separately
     * through openElements.
     */
    public final LabeledStrings openOrCloseElement(String qName, boolean opening) {
        LabeledStrings labels;
        if (opening) {
            labels = resolveQName(qName);
            elementStack.push(labels);
            return labels;
        }
        try {
            labels = elementStack.peek();
        } catch (Exception e) {
            throw new TokenException(201, StringBuilderUtil.appendTwo(new StringBuilder(), ERROR_PREFIX, qName));
        }
        if (labels.value.equals(qName))
            elementStack.pop();
        else
            labels = resolveQName(qName);

        return labels;
    }

    @Override
    public void notifyError(int errorCode, String message) {
        if (handler != null) {
            handler.onError(errorCode, message);
        }
    }

    @Override
    public void onFlagChanged(boolean newValue) {
        openElements = new Vector();
        openTagTracker = new NestingState();
        attributes = new Vector();
        namespaces = new Vector();
        slicer = null;
        rootNode = null;
        currentNode = null;
        buffer = null;
    }

    /**
     * Resolves a slash-separated path. A leading '/' starts at rootNode; any other path starts at
     * currentNode, or at rootNode when there is no current node. The remaining segments go to
     * findChild as a StringTokenizer. A path with no segments, such as "/", returns the start node
     * itself. The result is cached, even when null.
     */
    public ElementNode findNode(String path) {
        // Only absolute paths are answered from the cache, because a relative path depends on
        // currentNode, which may have moved.
        if (path.equals(lastPath) && lastPath.startsWith("/")) {
            return lastMatch;
        }
        // Stored before the leading '/' is stripped, which the cache test above relies on.
        lastPath = path;

        boolean absolute = false;

        if (path.startsWith("/")) {
            path = path.substring(1);
            absolute = true;
        }

        ElementNode node = absolute ? rootNode : ((currentNode == null) ? rootNode : currentNode);

        StringTokenizer tokens = new StringTokenizer(path, "/");
        if (tokens.hasMoreTokens() && (node != null)) {
            node = node.findChild(tokens, absolute);
        }

        lastMatch = node;
        return node;
    }

    /**
     * Bit 2 of features; when it is clear, resolveQName throws 202 instead of reporting.
     */
    public boolean isUnknownNamespaceAllowed() {
        return (features & 2) != 0;
    }

    /**
     * Resolves an element name. The text before the first colon is looked up in openTagTracker;
     * with no colon, or a colon at index 0, the empty string is looked up. The result keeps the
     * before-colon part first and the rest second, the same order parseQName uses. Example: "p:x"
     * looks up "p", and "x" looks up "" with "x" second.
     */
    public final LabeledStrings resolveQName(String qName) {
        String prefix, localName;

        int colon = qName.indexOf(':');
        if (colon > 0) {
            prefix = qName.substring(colon + 1);
            localName = qName.substring(0, colon);
        } else {
            prefix = qName;
            localName = "";
        }

        String mapped = "";
        // An unknown key throws 202 unless bit 2 of features is set. When it is set, notifyError
        // reports it and the mapped value stays "".
        ScopedName scoped = openTagTracker.lookup(localName);
        if (scoped == null) {
            String s = StringTable.joinInts2(993, 46, 37);

            if (!isUnknownNamespaceAllowed())
                throw new TokenException(202, s);

            notifyError(202, s);
        } else
            mapped = scoped.localName;

        return new LabeledStrings(localName, prefix, mapped, qName);
    }

    /**
     * Strict checks apply only while treeBuilding is on and lenient is off. With treeBuilding off,
     * every check is relaxed.
     */
    public final boolean isLenient() {
        return !treeBuilding || lenient;
    }

    /**
     * Runs the tokenizer state machine over the buffer until the position reaches end.
     * The state is kept between calls, so input may arrive in pieces.
     */
    public final void tokenize(int end) {
        // Each case either loops over characters itself or breaks to a labeled block. The code
        // after a block's closing brace is the shared tail for that outcome, and inner tails fall
        // through into outer ones unless they continue. When an inner loop reaches end, it breaks
        // out of scan and keeps its state, so the next chunk resumes mid-token.
        scan:
        while (true) {
            if (position == end) {
                break;
            }
            char ch = buffer.charAt(position);
            // position advances before the state is examined. Cases that want ch read again move
            // position back by one.
            int next = position + 1;
            position = next;
            int current = state;
            // Default for the applyPending tail. States 19 and 22 break there to scan an
            // unrecognised "<!" construct as a declaration in state 23.
            int pendingState = 23;
            inText: {
                inTagName: {
                    int nextState;
                    applyState: {
                        attrName: {
                            tagDone: {
                                tagOpened: {
                                    applyPending: {
                                        endTagName: {
                                            rereadText: {
                                                rereadValue: {
                                                    backToText: {
                                                        dispatch:
                                                        switch (current) {
                                                            // States 0 and 1 are handled by the loops after the
                                                            // switch, reached through the inText and inTagName
                                                            // tails.
                                                            case 0:
                                                                break inText;
                                                            case 1:
                                                                break inTagName;
                                                            // State 2 follows '<'; next - 2 is the index of that
                                                            // '<'.
                                                            case 2: {
                                                                int tagStart = tagOffset = next - 2;
                                                                // A character that can start neither a tag name nor
                                                                // a '/', '?' or '!' construct turns the '<' back
                                                                // into text. textStart moves back onto the '<' and
                                                                // ch is read again in state 0. In strict mode with
                                                                // strictBracket, this is error 204 instead.
                                                                if ((charClasses[ch] & 2) == 0 && ch != '/' && ch != '?' && ch != '!') {
                                                                    textStart = tagStart;
                                                                    state = 0;
                                                                    next--;
                                                                    position = next;
                                                                    if (!isLenient() && strictBracket && buffer.charAt(position - 1) == '<') {
                                                                        throw new TokenException(204, StringTable.joinInts2(1179, 32, 74));
                                                                    }
                                                                    continue;
                                                                }
                                                                // State 1 then consumes the rest of the name. ch
                                                                // itself is either a name character or '/', '?' or
                                                                // '!', which the state-1 loop handles at once.
                                                                state = 1;
                                                                break inTagName;
                                                            }
                                                            // State 3 lies between attributes. Whitespace and
                                                            // '/' are skipped, and textStart follows along so
                                                            // text after '>' begins right after it. A
                                                            // self-closing tag is recognised by a '/' just
                                                            // before the '>'.
                                                            case 3: {
                                                                while ((charClasses[ch] & 1) != 0 || ch == '/') {
                                                                    int at = position;
                                                                    textStart = at;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                if (ch == '>') {
                                                                    int at = position;
                                                                    tokenEnd = at;
                                                                    textStart = at;
                                                                    if (buffer.charAt(at - 2) == '/') {
                                                                        closeSelfClosingTag();
                                                                        break tagDone;
                                                                    }
                                                                    break tagOpened;
                                                                }
                                                                // In strict mode, the next attribute must begin with
                                                                // a name-start character; the attrName tail then
                                                                // starts the name at ch.
                                                                if (!isLenient() && (charClasses[ch] & 2) == 0) {
                                                                    throw new TokenException(204, StringTable.joinInts2(1211, 18, 97) + ch + StringTable.joinInts2(1229, 27, 18));
                                                                }
                                                                break attrName;
                                                            }
                                                            // State 4 reads an attribute name. Whitespace sends
                                                            // it to state 5 to look for '=', and '=' sends it to
                                                            // state 6 for the value. '/' or '>' ends an
                                                            // attribute without a value: captureAttrName has
                                                            // moved markStart past nameEnd, so takeText yields
                                                            // "".
                                                            case 4:
                                                                while (state == 4) {
                                                                    boolean isWhitespace = (charClasses[ch] & 1) != 0;
                                                                    boolean isClose = ch == '>';
                                                                    boolean isEquals = ch == '=';
                                                                    if (!isWhitespace && !isClose && !isEquals && ch != '/') {
                                                                        // In strict mode, every later character of the name
                                                                        // must be a name character.
                                                                        if (!isLenient() && (charClasses[ch] & 4) == 0) {
                                                                            throw new TokenException(204, StringTable.joinInts2(1256, 18, 45) + ch + StringTable.joinInts2(1274, 27, 30));
                                                                        }
                                                                        int at = position;
                                                                        if (at == end) {
                                                                            break scan;
                                                                        }
                                                                        position = at + 1;
                                                                        ch = buffer.charAt(at);
                                                                    } else {
                                                                        nameEnd = position - 1;
                                                                        captureAttrName();
                                                                        if (isWhitespace) {
                                                                            state = 5;
                                                                            markStart = position;
                                                                            continue;
                                                                        }
                                                                        int following;
                                                                        if (isEquals) {
                                                                            following = 6;
                                                                        } else {
                                                                            nameEnd = position - 1;
                                                                            emitAttribute();
                                                                            // '>' ends the tag here; after '/', state 5 waits
                                                                            // for the next character.
                                                                            if (isClose) {
                                                                                textStart = position;
                                                                                if (buffer.charAt(position - 2) == '/') {
                                                                                    closeSelfClosingTag();
                                                                                } else {
                                                                                    startTag(false);
                                                                                }
                                                                                state = 8;
                                                                                continue;
                                                                            }
                                                                            following = 5;
                                                                        }
                                                                        state = following;
                                                                    }
                                                                }
                                                                continue;
                                                            // State 5 follows whitespace after an attribute
                                                            // name. '=' leads to the value, and '>' ends the tag
                                                            // with a valueless attribute. Any other character
                                                            // also ends the attribute without a value and starts
                                                            // the next name at ch. Example: "<a b c>" gives b
                                                            // and c, both with value "".
                                                            case 5: {
                                                                while ((charClasses[ch] & 1) != 0) {
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                int at = position;
                                                                int valueStart = at - 1;
                                                                markStart = valueStart;
                                                                if (ch != '=') {
                                                                    if (ch != '>') {
                                                                        nameEnd = valueStart;
                                                                        emitAttribute();
                                                                        break attrName;
                                                                    }
                                                                    tokenEnd = at;
                                                                    nameEnd = valueStart;
                                                                    emitAttribute();
                                                                    if (buffer.charAt(position - 2) == '/') {
                                                                        closeSelfClosingTag();
                                                                        break tagDone;
                                                                    }
                                                                    break tagOpened;
                                                                }
                                                                nextState = 6;
                                                                break applyState;
                                                            }
                                                            // State 6 follows '=' and skips whitespace. A quote
                                                            // opens state 11 for ' or state 12 for ", with
                                                            // markStart just past the quote. '&' starts an
                                                            // unquoted value with an entity. '>' means no value,
                                                            // which is error 204 while treeBuilding. Any other
                                                            // character starts an unquoted value at ch in state
                                                            // 7.
                                                            case 6: {
                                                                while ((charClasses[ch] & 1) != 0) {
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                int quoteState;
                                                                if (ch != '\"') {
                                                                    if (ch == '>') {
                                                                        if (treeBuilding) {
                                                                            throw new TokenException(204, StringTable.joinInts2(1301, 19, 67));
                                                                        }
                                                                        nameEnd = (tokenEnd = position) - 1;
                                                                        emitAttribute();
                                                                        if (buffer.charAt(position - 2) == '/') {
                                                                            closeSelfClosingTag();
                                                                            break tagDone;
                                                                        }
                                                                        break tagOpened;
                                                                    }
                                                                    if (ch == '&') {
                                                                        state = 15;
                                                                        entityStart = position;
                                                                        entityPending = true;
                                                                        entityBuffer.setLength(0);
                                                                        continue;
                                                                    }
                                                                    if (ch != '\'') {
                                                                        markStart = position - 1;
                                                                        nextState = 7;
                                                                        break applyState;
                                                                    }
                                                                    quoteState = 11;
                                                                } else {
                                                                    quoteState = 12;
                                                                }
                                                                state = quoteState;
                                                                markStart = position;
                                                                continue;
                                                            }
                                                            // State 7 reads an unquoted value up to whitespace
                                                            // or '>'. A '/' right before '>' is left out of the
                                                            // value and makes the tag self-closing. Example: in
                                                            // "<a x=1/>" the value is "1" and the element closes
                                                            // itself.
                                                            case 7:
                                                                while (state == 7) {
                                                                    boolean isClose = ch == '>';
                                                                    // The value text before the entity ends here and
                                                                    // takeText uses the entity buffer.
                                                                    if (ch == '&') {
                                                                        if (!entityPending) {
                                                                            entityPending = true;
                                                                            entityBuffer.setLength(0);
                                                                        }
                                                                        nameEnd = position - 1;
                                                                        state = 15;
                                                                        entityStart = position;
                                                                        continue;
                                                                    }
                                                                    if ((charClasses[ch] & 1) == 0 && !isClose) {
                                                                        int at = position;
                                                                        if (at == end) {
                                                                            break scan;
                                                                        }
                                                                        position = at + 1;
                                                                        ch = buffer.charAt(at);
                                                                    } else {
                                                                        int at = position;
                                                                        nameEnd = at - 1;
                                                                        boolean closeSlash = buffer.charAt(at - 2) == '/';
                                                                        if (isClose && closeSlash) {
                                                                            nameEnd = position - 2;
                                                                        }
                                                                        tokenEnd = position;
                                                                        emitAttribute();
                                                                        if (isClose) {
                                                                            textStart = position;
                                                                            if (closeSlash) {
                                                                                closeSelfClosingTag();
                                                                            } else {
                                                                                startTag(false);
                                                                            }
                                                                            state = 8;
                                                                            continue;
                                                                        }
                                                                        // After whitespace, the tag continues in state 3.
                                                                        state = 3;
                                                                    }
                                                                }
                                                                continue;
                                                            // State 8 follows a tag's '>' and skips whitespace.
                                                            // If the next character is '<', or whitespace is not
                                                            // preserved, the skipped run is emitted as raw text.
                                                            // Otherwise the run stays pending and joins the
                                                            // following text. In both cases ch is handled in the
                                                            // text loop, not read again.
                                                            case 8: {
                                                                while ((charClasses[ch] & 1) != 0) {
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                if (ch == '<' || !preserveWhitespace) {
                                                                    int at = position - 1;
                                                                    tokenEnd = at;
                                                                    textEnd = at;
                                                                    markStart = at;
                                                                    flushText(1);
                                                                }
                                                                state = 0;
                                                                break inText;
                                                            }
                                                            // State 11 reads a single-quoted value up to the
                                                            // closing quote. Unless ignoreEntities is set, '&'
                                                            // starts an entity in state 16, and nameEnd marks
                                                            // where the literal text before it stops.
                                                            case 11:
                                                                while (state == 11) {
                                                                    if (ch != '&') {
                                                                        if (ch == '\'') {
                                                                            nameEnd = position - 1;
                                                                            emitAttribute();
                                                                            state = 3;
                                                                            continue;
                                                                        }
                                                                    } else if (!ignoreEntities) {
                                                                        if (!entityPending) {
                                                                            entityPending = true;
                                                                            entityBuffer.setLength(0);
                                                                        }
                                                                        int at = position;
                                                                        nameEnd = at - 1;
                                                                        entityStart = at;
                                                                        state = 16;
                                                                        continue;
                                                                    }
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                continue;
                                                            // State 12 is the double-quoted version of state 11
                                                            // and uses state 17 for entities.
                                                            case 12:
                                                                while (state == 12) {
                                                                    if (ch != '\"') {
                                                                        if (ch != '&' || ignoreEntities) {
                                                                            int at = position;
                                                                            if (at == end) {
                                                                                break scan;
                                                                            }
                                                                            position = at + 1;
                                                                            ch = buffer.charAt(at);
                                                                        } else {
                                                                            if (!entityPending) {
                                                                                entityPending = true;
                                                                                entityBuffer.setLength(0);
                                                                            }
                                                                            int at = position;
                                                                            nameEnd = at - 1;
                                                                            entityStart = at;
                                                                            state = 17;
                                                                        }
                                                                    } else {
                                                                        nameEnd = position - 1;
                                                                        emitAttribute();
                                                                        state = 3;
                                                                    }
                                                                }
                                                                continue;
                                                            // State 13 follows "</"; next - 2 is the character
                                                            // before ch. If ch cannot start a name, "</" becomes
                                                            // text again and ch is reread. Otherwise the end-tag
                                                            // name is consumed, nameEnd is fixed at its end, and
                                                            // state 29 handles what follows.
                                                            case 13: {
                                                                next -= 2;
                                                                if (buffer.charAt(next) == '/' && (charClasses[ch] & 2) == 0) {
                                                                    textStart--;
                                                                    state = 0;
                                                                    break rereadText;
                                                                }
                                                                while ((charClasses[ch] & 4) != 0) {
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                state = 29;
                                                                nameEnd = position - 1;
                                                                break endTagName;
                                                            }
                                                            // State 14 collects an entity name in text, up to
                                                            // the first character that is neither a name
                                                            // character nor '#'. The text before the '&' is
                                                            // flushed first, then the decoded result is emitted
                                                            // as text and added to the node text. Example: in
                                                            // "a&amp;b", "a" is emitted, then the entity, and
                                                            // 'b' starts the next run.
                                                            case 14:
                                                                while (state == 14) {
                                                                    if ((charClasses[ch] & 4) == 0 && ch != '#') {
                                                                        entityEnd = (tokenEnd = position) - 1;
                                                                        flushText(0);
                                                                        String text = decodeEntity(ch);
                                                                        textEnd = position;
                                                                        if (text.length() > 0) {
                                                                            if (handler != null)
                                                                                handler.onText(text);
                                                                            if (buildTree && currentNode != null)
                                                                                currentNode.text = StringBuilderUtil.appendTwo(new StringBuilder(), currentNode.text, text);
                                                                            tokenStart = tokenEnd;
                                                                            textStart = textEnd;
                                                                        }
                                                                        state = 0;
                                                                        // A terminator other than ';' is read again as text,
                                                                        // with textStart moved back onto it.
                                                                        if (ch != ';') {
                                                                            textStart--;
                                                                            break rereadText;
                                                                        }
                                                                    } else {
                                                                        int at = position;
                                                                        if (at == end) {
                                                                            break scan;
                                                                        }
                                                                        position = at + 1;
                                                                        ch = buffer.charAt(at);
                                                                    }
                                                                }
                                                                continue;
                                                            // States 15, 16 and 17 finish an entity inside an
                                                            // unquoted, single-quoted or double-quoted value,
                                                            // then return to state 7, 11 or 12. The literal text
                                                            // from markStart to nameEnd goes into entityBuffer,
                                                            // followed by the decoded entity. markStart then
                                                            // moves past the entity, and emitAttribute gets the
                                                            // whole value through takeText.
                                                            case 15:
                                                                while (state == 15) {
                                                                    if ((charClasses[ch] & 4) == 0 && ch != '#') {
                                                                        entityEnd = (tokenEnd = position) - 1;
                                                                        String text = decodeEntity(ch);
                                                                        int valueEnd = nameEnd;
                                                                        int valueStart = markStart;
                                                                        // An unquoted value can begin with '&' straight from
                                                                        // state 6, so the literal slice is taken only when
                                                                        // the range is non-empty.
                                                                        if (valueEnd > valueStart) {
                                                                            entityBuffer.append(slice(valueStart, valueEnd));
                                                                        }
                                                                        entityBuffer.append(text);
                                                                        markStart = entityEnd;
                                                                        state = 7;
                                                                        // A terminator other than ';' is read again, and
                                                                        // markStart is left on its index so it stays in the
                                                                        // value. After ';' the value resumes past it.
                                                                        // Example: x="a&amp;b" puts "a" and the decoded
                                                                        // entity into entityBuffer, and takeText adds "b".
                                                                        if (ch != ';') {
                                                                            break rereadValue;
                                                                        }
                                                                        markStart = position;
                                                                    } else {
                                                                        int at = position;
                                                                        if (at == end) {
                                                                            break scan;
                                                                        }
                                                                        position = at + 1;
                                                                        ch = buffer.charAt(at);
                                                                    }
                                                                }
                                                                continue;
                                                            case 16:
                                                                while (state == 16) {
                                                                    if ((charClasses[ch] & 4) == 0 && ch != '#') {
                                                                        entityEnd = (tokenEnd = position) - 1;
                                                                        String text = decodeEntity(ch);
                                                                        entityBuffer.append(slice(markStart, nameEnd));
                                                                        entityBuffer.append(text);
                                                                        markStart = nameEnd = entityEnd;
                                                                        state = 11;
                                                                        if (ch != ';') {
                                                                            break rereadValue;
                                                                        }
                                                                        markStart = position;
                                                                    } else {
                                                                        int at = position;
                                                                        if (at == end) {
                                                                            break scan;
                                                                        }
                                                                        position = at + 1;
                                                                        ch = buffer.charAt(at);
                                                                    }
                                                                }
                                                                continue;
                                                            case 17:
                                                                while (state == 17) {
                                                                    if ((charClasses[ch] & 4) == 0 && ch != '#') {
                                                                        entityEnd = (tokenEnd = position) - 1;
                                                                        String text = decodeEntity(ch);
                                                                        entityBuffer.append(slice(markStart, nameEnd));
                                                                        entityBuffer.append(text);
                                                                        markStart = nameEnd = entityEnd;
                                                                        state = 12;
                                                                        if (ch != ';') {
                                                                            break rereadValue;
                                                                        }
                                                                        markStart = position;
                                                                    } else {
                                                                        int at = position;
                                                                        if (at == end) {
                                                                            break scan;
                                                                        }
                                                                        position = at + 1;
                                                                        ch = buffer.charAt(at);
                                                                    }
                                                                }
                                                                continue;
                                                            // State 18 skips anything between an end-tag name
                                                            // and '>'; while treeBuilding it is error 204.
                                                            case 18:
                                                                if (treeBuilding) {
                                                                    throw new TokenException(204, StringTable.joinInts2(1320, 19, 99));
                                                                }
                                                                if (ch == '>') {
                                                                    break backToText;
                                                                }
                                                                continue;
                                                            // States 19, 20, 30 and 31 scan "<!--" comments. 19
                                                            // needs the second '-' and sets markStart after it,
                                                            // 20 skips to a '-', and 30 needs another '-' or
                                                            // returns to 20. A single '-' inside the body
                                                            // therefore does not end the comment.
                                                            case 19:
                                                                if (ch == '-') {
                                                                    markStart = next;
                                                                    nextState = 20;
                                                                    break applyState;
                                                                }
                                                                break applyPending;
                                                            case 20:
                                                                while (state == 20) {
                                                                    if (ch == '-') {
                                                                        nextState = 30;
                                                                        break applyState;
                                                                    }
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                continue;
                                                            // State 21 scans a processing instruction up to
                                                            // "?>". Its text runs from just after the '?' to
                                                            // just before "?>". Example: "<?pi a?>" gives "pi
                                                            // a".
                                                            case 21:
                                                                while (state == 21) {
                                                                    if (ch == '>' && buffer.charAt(position - 2) == '?') {
                                                                        nameEnd = (tokenEnd = position) - 2;
                                                                        flushText(0);
                                                                        int start = markStart;
                                                                        int stop = nameEnd;
                                                                        String text;
                                                                        if (start < stop) {
                                                                            text = slice(start, stop);
                                                                        } else {
                                                                            text = "";
                                                                        }
                                                                        // Only the text after the first space is matched, so
                                                                        // the leading word never becomes an attribute.
                                                                        int space = text.indexOf(" ");
                                                                        if (space > -1) {
                                                                            space++;
                                                                            String attrs = text.substring(space);
                                                                            PatternMatcher matcher = xmlDeclPattern.matcher(attrs);
                                                                            if (matcher.found) {
                                                                                do {
                                                                                    String name = matcher.group(1);
                                                                                    String value = matcher.group(3);
                                                                                    name.equalsIgnoreCase(StringTable.joinInts2(980, 8, 70));
                                                                                    if (!discardAttributes) {
                                                                                        attributes.add(new XmlAttribute(name, "", "", value));
                                                                                    }
                                                                                } while (matcher.find());
                                                                            }
                                                                        }
                                                                        if (handler != null)
                                                                            handler.onProcessingInstruction(text);
                                                                        // The attributes found exist only while
                                                                        // onProcessingInstruction runs, because they are
                                                                        // cleared right after it.
                                                                        if (!discardAttributes) {
                                                                            attributes.clear();
                                                                        }
                                                                        tokenStart = tokenEnd;
                                                                        markStart = position;
                                                                        break tagDone;
                                                                    }
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                continue;
                                                            // State 22 follows "<!": '-' may start a comment,
                                                            // '[' starts a bracketed section, and '>' closes an
                                                            // empty "<!>" with no event. Anything else is a
                                                            // declaration.
                                                            case 22:
                                                                if (ch != '-') {
                                                                    if (ch != '>') {
                                                                        if (ch != '[') {
                                                                            break applyPending;
                                                                        }
                                                                        markStart = next;
                                                                        nextState = 25;
                                                                        break applyState;
                                                                    }
                                                                    textStart = next;
                                                                    break tagDone;
                                                                }
                                                                state = 19;
                                                                continue;
                                                            // State 23 scans a declaration up to '>', ignoring
                                                            // any '>' inside '...' (state 26), "..." (state 27)
                                                            // or [...] (state 28). Its text runs from after the
                                                            // '!' to before the '>'. Example: "<!DOCTYPE x>"
                                                            // gives "DOCTYPE x".
                                                            case 23:
                                                                while (state == 23) {
                                                                    int inner;
                                                                    if (ch != '\"') {
                                                                        if (ch != '\'') {
                                                                            if (ch == '>') {
                                                                                nameEnd = (tokenEnd = position) - 1;
                                                                                flushText(0);
                                                                                String text = currentName();
                                                                                if (handler != null)
                                                                                    handler.onDeclaration(text);
                                                                                tokenStart = tokenEnd;
                                                                                state = 8;
                                                                                continue;
                                                                            }
                                                                            if (ch != '[') {
                                                                                int at = position;
                                                                                if (at == end) {
                                                                                    break scan;
                                                                                }
                                                                                position = at + 1;
                                                                                ch = buffer.charAt(at);
                                                                                continue;
                                                                            }
                                                                            inner = 28;
                                                                        } else {
                                                                            inner = 26;
                                                                        }
                                                                    } else {
                                                                        inner = 27;
                                                                    }
                                                                    state = inner;
                                                                }
                                                                continue;
                                                            // State 24 is the body of a bracketed section.
                                                            // textEnd stops before "]]>", and emitTagText
                                                            // reports the body.
                                                            case 24:
                                                                while (state == 24) {
                                                                    if (ch == '>' && buffer.charAt(position - 2) == ']'
                                                                            && buffer.charAt(position - 3) == ']') {
                                                                        textEnd = (tokenEnd = position) - 3;
                                                                        break dispatch;
                                                                    }
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                continue;
                                                            // State 25 reads the section name up to the second
                                                            // '['. Example: "<![CDATA[x]]>" has markStart 3,
                                                            // nameEnd 8, textStart 9 and textEnd 10, so
                                                            // emitTagText gets "CDATA" and "x". A section that
                                                            // ends with "]>" before any '[' also ends here.
                                                            case 25:
                                                                while (state == 25) {
                                                                    if (ch == '[') {
                                                                        state = 24;
                                                                        nameEnd = (textStart = position) - 1;
                                                                        break;
                                                                    }
                                                                    if (ch == '>' && buffer.charAt(position - 2) == ']') {
                                                                        nameEnd = (tokenEnd = position) - 2;
                                                                        break dispatch;
                                                                    }
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                continue;
                                                            case 26:
                                                                while (state == 26) {
                                                                    if (ch == '\'') {
                                                                        state = 23;
                                                                        continue;
                                                                    }
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                continue;
                                                            case 27:
                                                                while (state == 27) {
                                                                    if (ch == '\"') {
                                                                        state = 23;
                                                                        continue;
                                                                    }
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                continue;
                                                            case 28:
                                                                while (state == 28) {
                                                                    if (ch == ']') {
                                                                        state = 23;
                                                                        continue;
                                                                    }
                                                                    int at = position;
                                                                    if (at == end) {
                                                                        break scan;
                                                                    }
                                                                    position = at + 1;
                                                                    ch = buffer.charAt(at);
                                                                }
                                                                continue;
                                                            // State 29 follows an end-tag name. The endTagName
                                                            // tail keeps this state on whitespace; any other
                                                            // character ends the end tag, leading to state 8 on
                                                            // '>' or to state 18.
                                                            case 29:
                                                                break endTagName;
                                                            case 30:
                                                                if (ch == '-') {
                                                                    nextState = 31;
                                                                    break applyState;
                                                                }
                                                                nextState = 20;
                                                                break applyState;
                                                            case 31:
                                                                // With commentLenient, a third '-' goes back to
                                                                // state 19. Whitespace directly after "--" emits the
                                                                // body up to the dashes, and state 31 is kept.
                                                                if (commentLenient) {
                                                                    if (ch == '-') {
                                                                        state = 19;
                                                                        continue;
                                                                    }
                                                                    if (Character.isWhitespace(ch)) {
                                                                        if (buffer.charAt(position - 3) == '-'
                                                                                && buffer.charAt(position - 2) == '-') {
                                                                            nameEnd = (tokenEnd = position) - 3;
                                                                            emitComment();
                                                                        }
                                                                        continue;
                                                                    }
                                                                }
                                                                // Otherwise "--" must be followed by '>', or it is
                                                                // error 204 whatever the lenient setting.
                                                                if (ch != '>') {
                                                                    throw new TokenException(204, StringTable.joinInts2(1126, 53, 119));
                                                                }
                                                                // nameEnd is the first '-' of "-->". Example: in
                                                                // "<!--hi-->", markStart is 4 and '>' is at index 8,
                                                                // so nameEnd is 6 and the comment is "hi".
                                                                nameEnd = (tokenEnd = position) - 3;
                                                                emitComment();
                                                                textStart = position;
                                                                break tagDone;
                                                            default:
                                                                continue;
                                                        }
                                                        // Reached only through break dispatch, from states
                                                        // 24 and 25.
                                                        emitTagText();
                                                    }
                                                    // State 18's '>' also arrives here and returns to
                                                    // text without an event.
                                                    state = 0;
                                                    continue;
                                                }
                                                // the terminating character of an attribute entity is read again
                                                position--;
                                                continue;
                                            }
                                            // the current character is read again as text
                                            position--;
                                            continue;
                                        }
                                        if ((charClasses[ch] & 1) != 0) {
                                            continue;
                                        }
                                        // tokenEnd covers the end tag up to ch; state 18 then
                                        // consumes anything before the '>'.
                                        tokenEnd = position;
                                        emitTag(false);
                                        pendingState = ch != '>' ? 18 : 8;
                                    }
                                    state = pendingState;
                                    continue;
                                }
                                // A '>' that is not self-closing starts the element; the tagDone
                                // tail then moves to state 8.
                                startTag(false);
                            }
                            state = 8;
                            continue;
                        }
                        // The new attribute name starts at ch, which has already been read.
                        markStart = position - 1;
                        nextState = 4;
                    }
                    state = nextState;
                    continue;
                }
                // State 1 consumes name characters and decides on the first other one. '!' and '?'
                // begin declarations and processing instructions, and '/' directly after '<'
                // begins an end tag. Anything else ends a start-tag name.
                while (state == 1) {
                    if ((charClasses[ch] & 4) != 0) {
                        int at = position;
                        if (at == end) {
                            break scan;
                        }
                        position = at + 1;
                        ch = buffer.charAt(at);
                    } else {
                        int at = position;
                        tokenEnd = at;
                        if (ch != '!') {
                            if (ch != '/') {
                                // '?' flushes pending text and starts a processing instruction,
                                // with markStart just after it.
                                if (ch == '?') {
                                    markStart = at;
                                    flushText(0);
                                    state = 21;
                                    continue;
                                }
                            } else {
                                // '/' counts as an end tag only when it follows '<' directly. In
                                // "<br/" it ends the name, and state 3 later sees the self-closing
                                // '/'.
                                at -= 2;
                                if (buffer.charAt(at) == '<') {
                                    state = 13;
                                    markStart = position;
                                    continue;
                                }
                            }
                            // Inside the raw-text element, start tags are not recognised: the
                            // state returns to text and ch is read again.
                            if (inRawText) {
                                textStart--;
                                state = 0;
                                position--;
                                continue;
                            }
                            // The name runs from just after '<' to ch's index, and markStart then
                            // moves past ch.
                            int nameStop = nameEnd = position - 1;
                            String tagName = currentTagName = slicer.intern(buffer, markStart, nameStop);
                            markStart = position;
                            currentAttrName = "";
                            // Each start tag, self-closing ones included, deepens openTagTracker
                            // and is pushed on openElements, which emitTag checks at the matching
                            // end.
                            if (treeBuilding) {
                                openTagTracker.current = null;
                                openTagTracker.depth++;
                                openElements.addElement(tagName);
                            }
                            if (ch == '>') {
                                textStart = position;
                                if (buffer.charAt(position - 2) == '/') {
                                    closeSelfClosingTag();
                                } else {
                                    startTag(false);
                                }
                                state = 8;
                                continue;
                            }
                            state = 3;
                            continue;
                        }
                        // '!' flushes pending text, and state 22 decides what follows; markStart
                        // is just after the '!'.
                        markStart = at;
                        flushText(0);
                        state = 22;
                    }
                }
                continue;
            }
            // State 0 loop. Ordinary characters just advance, extending the pending run that
            // starts at textStart. As soon as a branch changes state, the loop returns to scan so
            // the new state's case reads the next character.
            while (true) {
                if (state != 0) {
                    continue scan;
                }
                // With flushOnNewline, each line end emits the line with its trailing whitespace
                // trimmed. textEnd includes the newline, which stays pending with that whitespace.
                if (ch != '\n') {
                    if (ch != '&') {
                        // '<' ends the run. The text before it is flushed in mode 2, and state 2
                        // examines the next character. A new attributes vector is made for each
                        // tag rather than clearing the one the previous tag used.
                        if (ch == '<') {
                            int at = position;
                            textEnd = tokenEnd = at - 1;
                            markStart = at;
                            flushText(2);
                            state = 2;
                            if (!discardAttributes) {
                                attributes = new Vector();
                            }
                            continue;
                        }
                    } else if (!ignoreEntities) {
                        // textEnd stops before the '&' without flushing yet; state 14 flushes once
                        // the entity name is complete.
                        int at = position;
                        textEnd = at - 1;
                        entityStart = at;
                        state = 14;
                        continue;
                    }
                } else if (flushOnNewline) {
                    textEnd = tokenEnd = position;
                    flushText(3);
                }
                int at = position;
                // At end of input the text run stays pending for the next chunk or a later flush.
                if (at == end) {
                    break;
                }
                position = at + 1;
                ch = buffer.charAt(at);
            }
            break;
        }
        if (resetAfterScan) {
            rethrowPending();
        }
    }

    /**
     * Handles an end tag, or the end half of a self-closing tag. Pending text is flushed first. On
     * every path, markStart and tokenStart catch up at the end.
     */
    public final void emitTag(boolean close) {
        String tagName, title;
        LabeledStrings parsed;
        flushText(0);
        // A self-closing tag's name comes from currentTagName; an end tag's name comes from
        // markStart to nameEnd, set by states 13 and 29.
        if (close)
            tagName = currentTagName;
        else
            tagName = slicer.intern(buffer, markStart, nameEnd);
        if (inRawText && tagName.equalsIgnoreCase(RAW_TEXT_ELEMENT)) {
            inRawText = false;
        }

        // Without either tree option, the event carries an empty URI and no resolution or balance
        // work is done.
        if ((!buildTree) && (!treeBuilding)) {
            title = keepPrefixes ? tagName : stripPrefix(tagName);
            if (handler != null)
                handler.onEndElement("", title, tagName, close);
            markStart = position;
            tokenStart = tokenEnd;
            return;
        }

        if (treeBuilding) {
            parsed = openOrCloseElement(tagName, false);
        } else {
            String streamName = keepPrefixes ? tagName : stripPrefix(tagName);
            parsed = new LabeledStrings(streamName);
        }

        if (buildTree && currentNode != null) {
            currentNode.endPos = position;
            // A self-closing element gets an empty range. Otherwise the range ends at the end
            // tag's '<', which tagOffset holds.
            currentNode.endOffset = close ? currentNode.startOffset : tagOffset;

            // With preserveWhitespace, an element that has no text and whose range is only
            // whitespace takes that whitespace as its text.
            if (preserveWhitespace
                    && currentNode.textValue().length() == 0
                    && currentNode.endOffset > currentNode.startOffset) {
                int idx = currentNode.startOffset;

                boolean allWs = true;
                while (allWs && idx < currentNode.endOffset) {
                    if ((charClasses[buffer.charAt(idx)] & 1) == 0)
                        allWs = false;
                    idx += 1;
                }

                String whitespace = Codec.substringRange(buffer, currentNode.startOffset, currentNode.endOffset);
                if (allWs)
                    currentNode.text = whitespace;
            }
        }

        // The parent is read before the handler call. The root has none, so currentNode stays on
        // the root after it closes.
        ElementNode parentNode = currentNode == null ? null : currentNode.parent;
        String uri = parsed.comment;
        title = parsed.name;
        if (handler != null)
            handler.onEndElement(uri, title, tagName, close);
        if (buildTree && parentNode != null) {
            currentNode = parentNode;
        }

        // openElements must end with this name, or error 201 is thrown. The handler has already
        // received the end event by then.
        if (treeBuilding) {
            if (openElements.isEmpty() || !tagName.equals(openElements.lastElement())) {
                throw new TokenException(201, StringBuilderUtil.appendTwo(new StringBuilder(), ERROR_PREFIX, tagName));
            }

            openElements.removeElementAt(openElements.size() - 1);

            // Every ScopedName in the current scope list gets onNamespaceEnd for its prefix.
            List<ScopedName> scoped = openTagTracker.current;

            if (scoped != null) {
                int i = 0;
                while (i < scoped.size()) {
                    String prefix = scoped.get(i).prefix;
                    i++;
                    if (handler != null)
                        handler.onNamespaceEnd(prefix);
                }
            }

            // depth counts start tags minus end tags since reset, and while it stays above 0
            // nothing more happens. Otherwise current becomes the last list still in entries, or
            // null. When depth was already 0 on arrival, the last list is removed first.
            boolean scopeClosed = false;
            if (openTagTracker.depth > 0) {
                openTagTracker.depth--;
                if (openTagTracker.depth != 0) {
                    markStart = position;
                    tokenStart = tokenEnd;
                    return;
                }
                scopeClosed = true;
            }

            int lastIdx = openTagTracker.entries.size();
            if (!scopeClosed && lastIdx > 0) {
                lastIdx--;
                openTagTracker.entries.remove(lastIdx);
            }
            openTagTracker.current = lastIdx > 0 ? (List) openTagTracker.entries.get(lastIdx - 1) : null;
        }
        markStart = position;
        tokenStart = tokenEnd;
    }

    /**
     * Handles a start tag after its attributes are collected. Only names of length 6 are compared
     * with RAW_TEXT_ELEMENT. Without tree options onStartElement gets an empty URI. Otherwise the
     * name is resolved and pushed when treeBuilding, or wrapped as it is.
     */
    public final void startTag(boolean close) {
        LabeledStrings parsed;
        String title, tagName;

        if (currentTagName.length() == 6 && Codec.equalsIgnoreCaseText(RAW_TEXT_ELEMENT, currentTagName)) {
            inRawText = true;
        }
        if ((!buildTree) && !treeBuilding) {
            title = keepPrefixes ? currentTagName : stripPrefix(currentTagName);
            tagName = currentTagName;
            if (handler != null)
                handler.onStartElement("", title, tagName, close);
        } else {
            if (treeBuilding) {
                parsed = openOrCloseElement(currentTagName, true);
            } else {
                String tagTitle = keepPrefixes ? currentTagName : stripPrefix(currentTagName);
                parsed = new LabeledStrings(tagTitle);
            }

            String uri = parsed.comment;
            title = parsed.name;
            tagName = currentTagName;
            if (handler != null)
                handler.onStartElement(uri, title, tagName, close);

            // The new node becomes a child of currentNode and the new current node, or the root
            // when there is no current node. It receives the attributes and namespaces vectors
            // current at this tag, tagOffset (the '<') and position (just past '>').
            if (buildTree) {
                currentNode = new ElementNode(currentNode, parsed, attributes, namespaces, this.tagOffset, this.position);
                if (currentNode.parent == null)
                    rootNode = currentNode;
                else
                    currentNode.parent.addChild(currentNode);

                // A lookup that failed earlier might now succeed, so the cached path is dropped.
                if (lastMatch == null && lastPath != null && lastPath.length() > 0)
                    lastPath = "";
            }
        }
        tokenStart = tokenEnd;
    }

    /**
     * Returns the attribute value that ends at nameEnd. When entities occurred, entityBuffer
     * already holds everything up to the last entity and only the tail from markStart is added.
     * Otherwise the plain range is returned, or "" when it is empty.
     */
    public String takeText() {
        if (entityPending) {
            int start = markStart;
            if (start < nameEnd)
                entityBuffer.append(Codec.substringRange(buffer, start, nameEnd));

            return entityBuffer.toString();
        }

        return nameEnd <= markStart ? "" : Codec.substringRange(buffer, markStart, nameEnd);
    }

    /**
     * Moves the tree cursor: null, "" and "." leave it unchanged. Without a tree this is error
     * 210, and a path that resolves to nothing is error 207.
     */
    public void setCurrentPath(String path) {
        if (path == null || path.equals("") || path.equals(".")) {
            return;
        }

        if (path.equals("") || path.equals(".")) {
            return;
        }

        if (rootNode == null) {
            throw new TokenException(210, StringTable.joinInts2(893, 56, 55));
        }

        boolean found = false;
        // On success, attributes and namespaces are replaced by the node's own, so later reads see
        // that element.
        ElementNode node = findNode(path);

        if (node != null) {
            found = true;
            currentNode = node;
            attributes = node.attributes;
            namespaces = node.namespaces;

            if (autoExpand) {
                node.expandRange();
            }
        }

        if (!found) {
            throw new TokenException(207, StringTable.joinInts2(879, 14, 121));
        }

    }

    /**
     * markStart moves past the delimiter, so any value range starts after it.
     */
    public final void captureAttrName() {
        currentAttrName = slicer.intern(buffer, markStart, nameEnd);
        markStart = position;
    }

    public void emitText(String text) {
        if (handler != null) {
            handler.onText(text);
        }
    }

    /**
     * Bit 1 of features. When it is clear, parseQName throws 203; emitAttribute catches that and
     * keeps the name unresolved.
     */
    public boolean isUnknownPrefixAllowed() {
        return (features & 1) != 0;
    }

    public String currentTextValue() {
        return currentNode == null ? "" : currentNode.text.toString();
    }

    /**
     * Drops everything up to the first colon. A colon at index 0 is kept, so ":a" stays ":a".
     */
    public final String stripPrefix(String tagName) {
        int colon = tagName.indexOf(':');
        if (colon > 0)
            return tagName.substring(colon + 1);
        return tagName;
    }

    /**
     * Stores the attribute just scanned from currentAttrName and the value range. While
     * treeBuilding, a name starting with XMLNS_PREFIX is a namespace declaration instead: it is
     * registered, recorded if recordNamespaces is set, and announced through onNamespace. Every
     * branch finally resets currentAttrName, markStart and entityPending for the next attribute.
     */
    public final void emitAttribute() {
        LabeledStrings parsed;
        String name;
        String url;
        boolean isNamespaceDecl = treeBuilding && currentAttrName.startsWith(XMLNS_PREFIX);

        if (isNamespaceDecl) {
            int colon = currentAttrName.indexOf(":");

            // The part after the colon is the declared key, or "" for a bare declaration.
            if (colon > 0)
                url = Codec.substringFrom(currentAttrName, colon + 1);
            else
                url = "";

            // Reads the raw value range directly rather than through takeText.
            name = currentName();
            ScopedName scoped = new ScopedName(name, url);
            if (recordNamespaces) {
                namespaces.add(scoped);
            }

            openTagTracker.register(scoped);

            // Attributes collected earlier whose prefix equals the key get the declared value as
            // their namespaceUri.
            for (int i = 0; i < attributes.size(); i++) {
                XmlAttribute attr = (XmlAttribute) attributes.get(i);

                if (attr == null) {
                    continue;
                }

                if (url.equals(attr.prefix)) {
                    attr.namespaceUri = name;
                }
            }

            if (handler != null)
                handler.onNamespace(url, name);

        } else if (discardAttributes) {
            takeText();
        } else {
            // An unresolvable attribute prefix does not stop scanning: the TokenException is
            // caught and the name kept whole.
            try {
                parsed = parseQName(currentAttrName);
            } catch (TokenException e) {
                parsed = new LabeledStrings(currentAttrName);
            }

            String local = parsed.name;
            String uri = parsed.comment;
            String qName = parsed.title;
            String value = takeText();
            attributes.add(new XmlAttribute(local, uri, qName, value));
        }
        currentAttrName = "";
        markStart = position;
        entityPending = false;
    }

    /**
     * Returns to the initial text state with a new buffer and interner, no tree and empty
     * collections. The option fields and the handler are left as they are.
     */
    public final void reset() {
        state = 0;
        inRawText = false;
        currentTagName = "";
        currentAttrName = "";
        position = 0;
        tagOffset = 0;
        tokenStart = 0;
        tokenEnd = 0;
        discardedChars = 0;
        textStart = 0;
        textEnd = 0;
        markStart = 0;
        nameEnd = 0;
        entityStart = 0;
        entityEnd = 0;
        openElements.clear();
        openTagTracker.entries.clear();
        openTagTracker.current = null;
        openTagTracker.depth = 0;
        rootNode = null;
        currentNode = null;
        attributes.clear();
        namespaces.clear();
        slicer = new StringInterner();
        buffer = new StringBuilder();
        writeText(StringTable.joinInts2(425, 5, 71));
    }

    /**
     * Reports a bracketed section: the trimmed name from markStart to nameEnd, and the body from
     * the text range.
     */
    public final void emitTagText() {
        String tagName = currentName();
        String text = textEnd <= textStart ? "" : pendingText();

        if (handler != null)
            handler.onTagText(tagName.trim(), text);

        // When the name equals a fixed string and a tree is being built, the body is also appended
        // to the current node's text.
        if (buildTree && tagName.equals(StringTable.joinInts2(988, 5, 53)) && currentNode != null) {
            currentNode.text = StringBuilderUtil.appendTwo(new StringBuilder(), currentNode.text, text);
        }

        // Text resumes right after the section.
        markStart = textStart = position;
        tokenStart = tokenEnd;
    }

    static {
        xmlDeclPattern = new PatternWrapper(StringTable.joinInts2(0, 54, 85), 0);
        RAW_TEXT_ELEMENT = StringTable.joinInts2(54, 6, 31);
        XMLNS_PREFIX = StringTable.joinInts2(60, 5, 59);
        ERROR_PREFIX = StringTable.joinInts2(65, 24, 99);
        // One entry for each char value, so charClasses[ch] never goes out of range. Characters
        // whose entry stays 0 are neither whitespace nor name characters, so '<', '>', '=', '&',
        // '/', '#' and quotes stop every name scan.
        CHAR_CLASS_TABLE = new byte[65536];

        // Whitespace gets bit 1: space, tab, line feed, carriage return and form feed.
        CHAR_CLASS_TABLE[32] = (byte) (CHAR_CLASS_TABLE[32] | 1);
        CHAR_CLASS_TABLE[9] = (byte) (CHAR_CLASS_TABLE[9] | 1);
        CHAR_CLASS_TABLE[10] = (byte) (CHAR_CLASS_TABLE[10] | 1);
        CHAR_CLASS_TABLE[13] = (byte) (CHAR_CLASS_TABLE[13] | 1);
        CHAR_CLASS_TABLE[12] = (byte) (CHAR_CLASS_TABLE[12] | 1);

        // ':', '_', the ASCII letters and the ranges below get both name bits at once (2 and 4).
        CHAR_CLASS_TABLE[58] = (byte) (CHAR_CLASS_TABLE[58] | 6);
        CHAR_CLASS_TABLE[95] = (byte) (CHAR_CLASS_TABLE[95] | 6);
        for (int i = 65; i <= 90; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 97; i <= 122; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 192; i <= 214; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 216; i <= 246; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 248; i <= 767; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 880; i <= 893; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 895; i <= 8191; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 8204; i <= 8205; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 8304; i <= 8591; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 11264; i <= 12271; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 12289; i <= 55295; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 63744; i <= 64975; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        for (int i = 65008; i <= 65533; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 6);
        }

        // '-', '.', code 183, the digits and the ranges below get only bit 4. They may continue a
        // name but not start one, unless the digit option sets bit 2 on the digits.
        CHAR_CLASS_TABLE[45] = (byte) (CHAR_CLASS_TABLE[45] | 4);
        CHAR_CLASS_TABLE[46] = (byte) (CHAR_CLASS_TABLE[46] | 4);
        CHAR_CLASS_TABLE[183] = (byte) (CHAR_CLASS_TABLE[183] | 4);

        for (int i = 48; i <= 57; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 4);
        }

        for (int i = 768; i <= 879; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 4);
        }

        for (int i = 8255; i <= 8256; i++) {
            CHAR_CLASS_TABLE[i] = (byte) (CHAR_CLASS_TABLE[i] | 4);
        }
    }
}
