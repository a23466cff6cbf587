/*
 * Parses JSON incrementally and navigates the result. Characters pass one at a time through feed,
 * a state machine in which lexState tracks the position inside a token, expect tracks which token
 * the grammar allows next, and open is the stack of unclosed containers. Each completed value
 * becomes an ElementNode2 under the innermost open container, and a closed container stores its
 * own composed JSON text as value. find resolves paths against root or the selected element, and
 * select updates element and text together.
 */
package app.text;

import java.util.Vector;

/**
 * The reading side of JsonStreamer and the escaping its writer uses. consume() parses text in
 * chunks into a tree of ElementNode2; a path then selects one element. Paths: "/" (or "$") is the
 * top-level value, segments are separated by '/': "name" is the first child of that name, "[i]"
 * the i-th child counted from 1, ".." the parent; a path not starting with '/' or '$' goes on from
 * the selected element. text holds the path of the selected element.
 */
public class JsonCore {
    /** A JSON number. */
    public static final String NUMBER = "-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?";
    public String text = "";
    public String prefix = "";
    public String lastError = "";
    public String lastValue = "";
    /**
     * lenient lets endWord accept any bare word as a type 3 node instead of requiring it to match
     * NUMBER.
     */
    public boolean lenient, rootName, pageName, trackName, dateValue, commentText, category2, validateNames, hasLastValue;
    public int mode, owner, escapeNonAscii;
    public PathStack path = new PathStack();
    /** The selected element. */
    public ElementNode2 element;
    public ElementNode2 root;
    public Vector<ElementNode2> open = new Vector<>();
    public StringBuilder token = new StringBuilder();
    /** 0 between tokens, 1 in a string, 2 after a backslash, 3 in a \\u escape, 7 in a bare word. */
    public int lexState = 0;
    /** What may come next: 0 a value, 1 ',' or the end of the open container, 2 ':', 3 a name, 4 a name or '}', 5 a value or ']'. */
    public int expect = 0;
    /**
     * unicode accumulates the hex value of a backslash-u escape, and unicodeDigits counts the
     * digits still to read.
     */
    public int unicode, unicodeDigits;
    /**
     * A string read where an object expects a name waits here until the next value takes it.
     */
    public String pendingName;

    /**
     * Both arguments are ignored; all state starts from the field initialisers.
     */
    public JsonCore(JsonStreamer streamer, Object context) {
    }

    /**
     * When escape is false, the value comes back unchanged. Otherwise quotes, backslashes and the
     * named control characters get their short escapes, and any other char below 0x20 becomes a
     * four-digit hex escape. With nonAscii, every char above 0x7E is escaped the same way; for
     * example, 0xE9 becomes backslash-u00e9. Chars are UTF-16 units, so a supplementary character
     * produces two escapes.
     */
    public static String escape(String value, boolean nonAscii, boolean escape) {
        if (!escape)
            return value;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '\b': b.append("\\b"); break;
                case '\f': b.append("\\f"); break;
                default:
                    if (c < 0x20 || nonAscii && c > 0x7E)
                        b.append(String.format("\\u%04x", (int) c));
                    else
                        b.append(c);
            }
        }
        return b.toString();
    }

    /** A number as it is; any other text becomes a quoted string. */
    public static String quoteValue(String value) {
        String v = value.trim();
        // The trimmed text is written bare only if it matches NUMBER, so 007 and 1. are quoted
        // while -1.5e3 is not.
        return v.matches(NUMBER) ? v : "\"" + escape(v, true, true) + "\"";
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    /**
     * Clears the parse so that a new document can start; the flags, mode and owner are kept.
     */
    public void reset() {
        root = element = null;
        open.clear();
        path.size = 0;
        text = "";
        lexState = 0;
        expect = 0;
        token.setLength(0);
        pendingName = null;
    }

    public void close() {
        reset();
    }

    /**
     * Parses a whole document at once. After all chars are fed, flush ends a trailing bare word,
     * such as a top-level 42, that no delimiter closed.
     */
    public void parseText(String source) {
        reset();
        consume(source.toCharArray(), 0, source.length());
        flush();
        // A document is complete only with a root value and every container closed, so empty input
        // or {"a":1 fails here.
        if (root == null || !open.isEmpty())
            throw new JsonException(201, "Incomplete JSON document");
    }

    /** Ends a bare word left at the end of the input. */
    public void flush() {
        if (lexState == 7)
            endWord();
    }

    /**
     * Tokens may be split across chunks anywhere, because all lexer state lives in fields between
     * calls.
     */
    public void consume(char[] buffer, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            feed(buffer[i]);
    }

    public void feed(char c) {
        switch (lexState) {
            case 1:
                if (c == '\\')
                    lexState = 2;
                else if (c == '"') {
                    lexState = 0;
                    addString(token.toString());
                } else
                    token.append(c);
                return;
            case 2:
                // After a backslash, any char other than u, n, r, t, b or f is kept as itself, so
                // escaped quotes, slashes and backslashes need no case of their own.
                lexState = 1;
                if (c == 'u') {
                    lexState = 3;
                    unicode = 0;
                    unicodeDigits = 4;
                } else
                    token.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                return;
            case 3:
                // Four hex digits build one UTF-16 unit; for example, 0, 0, 4, 1 gives 0x41, 'A'.
                // A non-hex char fails.
                int digit = Character.digit(c, 16);
                if (digit < 0)
                    throw new JsonException(201, "Bad \\u escape");
                unicode = unicode * 16 + digit;
                if (--unicodeDigits == 0) {
                    token.append((char) unicode);
                    lexState = 1;
                }
                return;
            case 7:
                // A bare word runs while chars can belong to a literal or a number. The first
                // other char ends it and falls through to be handled as a token of its own, such
                // as the comma after 12.
                if (Character.isLetterOrDigit(c) || c == '.' || c == '+' || c == '-') {
                    token.append(c);
                    return;
                }
                endWord();
                break;
        }
        if (c == '"') {
            // A string is refused after a complete value (expect 1) or where a colon is due
            // (expect 2). In expect 3 or 4, addString takes it as the pending name.
            if (expect == 1 || expect == 2)
                throw new JsonException(201, "Unexpected '" + c + "'");
            token.setLength(0);
            lexState = 1;
        } else if (c == '{' || c == '[') {
            if (expect != 0 && expect != 5)
                throw new JsonException(201, "Unexpected '" + c + "'");
            // An object expects a name or '}' next, and an array a value or ']'.
            expect = c == '{' ? 4 : 5;
            ElementNode2 node = addNode(c == '{' ? 0 : 1, "");
            open.add(node);
            path.push(node.text, node.parent == null ? 0 : node.parent.children.size());
        } else if (c == '}' || c == ']') {
            // A closer must match the innermost container's type and come after a value or
            // straight after its opener, so [1,] and {"a"} both fail.
            if (open.isEmpty() || open.lastElement().type != (c == '}' ? 0 : 1) || expect != 1 && expect != (c == '}' ? 4 : 5))
                throw new JsonException(201, "Unexpected '" + c + "'");
            expect = 1;
            ElementNode2 node = open.remove(open.size() - 1);
            // The composed JSON text stored as value is what errorText returns for a container.
            node.value = compose(node);
            path.pop();
        } else if (Character.isLetterOrDigit(c) || c == '-') {
            if (expect != 0 && expect != 5)
                throw new JsonException(201, "Unexpected '" + c + "'");
            token.setLength(0);
            token.append(c);
            lexState = 7;
        } else if (c == ':' && expect == 2) {
            expect = 0;
        } else if (c == ',' && expect == 1 && !open.isEmpty()) {
            // After a comma, an object needs a name (expect 3, which refuses '}') and an array
            // needs a value (expect 0, which refuses ']'), so trailing commas fail.
            expect = open.lastElement().type == 0 ? 3 : 0;
        } else if (!Character.isWhitespace(c)) {
            throw new JsonException(201, "Unexpected '" + c + "'");
        }
    }

    public void addString(String value) {
        ElementNode2 parent = open.isEmpty() ? null : open.lastElement();
        // In an object, a string read with no pending name becomes the name; the next string
        // becomes the value.
        if (parent != null && parent.type == 0 && pendingName == null) {
            pendingName = value;
            expect = 2;
        } else {
            addNode(2, value);
            expect = 1;
        }
    }

    public void endWord() {
        lexState = 0;
        String word = token.toString();
        // true and false are type 4, null is type 5, and anything else is a number, type 3.
        int type = word.equals("true") || word.equals("false") ? 4 : word.equals("null") ? 5 : 3;
        // Unless lenient is set, the word must be a JSON number, so tru or 01 fails.
        if (type == 3 && !lenient && !word.matches(NUMBER))
            throw new JsonException(201, "Bad value " + word);
        addNode(type, word);
        expect = 1;
    }

    /**
     * Attaches a node under the innermost open container, taking the pending name when the
     * container is an object. The first top-level node becomes root.
     */
    public ElementNode2 addNode(int type, String value) {
        ElementNode2 parent = open.isEmpty() ? null : open.lastElement();
        String name = "";
        if (parent == null && root != null)
            throw new JsonException(201, "More than one top-level value");
        if (parent != null && parent.type == 0) {
            if (pendingName == null)
                throw new JsonException(201, "Value without a name");
            name = pendingName;
            pendingName = null;
        }
        ElementNode2 node = new ElementNode2(parent, name, type, value);
        // Selecting the root makes it the starting point for relative paths until select is called
        // again.
        if (parent == null)
            select(root = node);
        return node;
    }

    /** The JSON text of a closed object or array. */
    public String compose(ElementNode2 node) {
        // Children are joined with commas and no spaces, and object members write their name as
        // the key. Strings are escaped without nonAscii, while other types write value as it is,
        // which for containers is their own composed text.
        StringBuilder b = new StringBuilder(node.type == 0 ? "{" : "[");
        for (int i = 0; i < node.children.size(); i++) {
            ElementNode2 child = node.children.get(i);
            if (i > 0)
                b.append(',');
            if (node.type == 0)
                b.append('"').append(escape(child.text, false, true)).append("\":");
            b.append(child.type == 2 ? "\"" + escape(child.value, false, true) + "\"" : child.value);
        }
        return b.append(node.type == 0 ? '}' : ']').toString();
    }

    /**
     * A step that leads nowhere makes the result null and leaves the selection unchanged. For
     * example, /items/[2]/name takes the first child named items, then its second child, then that
     * child's first child named name.
     */
    public ElementNode2 find(String where) {
        // Flushing first adds a trailing bare word to the tree before the search.
        flush();
        if (root == null)
            return null;
        ElementNode2 node = element;
        if (where.startsWith("/") || where.startsWith("$")) {
            node = root;
            where = where.substring(1);
        }
        for (String segment : where.split("/")) {
            if (segment.length() == 0 || segment.equals("."))
                continue;
            if (segment.equals("..")) {
                // Moving up from the root gives null, which ends the search.
                node = node.parent;
            } else if (segment.startsWith("[") && segment.endsWith("]")) {
                int index;
                try {
                    index = Integer.parseInt(segment.substring(1, segment.length() - 1).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
                // Indexes count from 1, so [0] or one past the last child gives null; a
                // non-numeric index gives null as well.
                node = index >= 1 && index <= node.children.size() ? node.children.get(index - 1) : null;
            } else {
                ElementNode2 next = null;
                // Only the first child with the name is taken, so a duplicate key hides the later
                // ones.
                for (ElementNode2 child : node.children)
                    if (next == null && child.text.equals(segment))
                        next = child;
                node = next;
            }
            if (node == null)
                return null;
        }
        return node;
    }

    /**
     * Rebuilds text by walking from the node up to the root. A named child adds /name and an
     * unnamed one adds its 1-based place as /[i]; the root alone gives /.
     */
    public void select(ElementNode2 node) {
        element = node;
        String p = "";
        for (ElementNode2 n = node; n.parent != null; n = n.parent)
            p = "/" + (n.text.length() > 0 ? n.text : "[" + (n.parent.children.indexOf(n) + 1) + "]") + p;
        text = p.length() == 0 ? "/" : p;
    }

    /** Selects the element at the path; a path that leads nowhere is refused. */
    public void appendRaw(String where) {
        ElementNode2 node = find(where);
        if (node == null)
            throw new JsonException(201, "No element at " + where);
        select(node);
    }

    /** Selects the element at the path if there is one. */
    public boolean hasName(String where) {
        ElementNode2 node = find(where);
        if (node != null)
            select(node);
        return node != null;
    }

    public boolean checkError(String where) {
        return find(where) != null;
    }

    /** Value text of the selected element (JSON text for an object or array). */
    public String errorText() {
        // Flushing first lets a pending top-level bare word become the selected root.
        flush();
        return element == null ? "" : element.value;
    }

    /** Type of the selected element, -1 without one. */
    public int getDepth() {
        // The types are 0 object, 1 array, 2 string, 3 number, 4 true or false, and 5 null.
        return element == null ? -1 : element.type;
    }
}
