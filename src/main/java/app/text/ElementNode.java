/*
 * Holds one parsed markup element with its parent, children, attribute and namespace vectors and
 * the offsets of its content, and navigates the tree by path. findChild takes segments from the
 * caller's tokenizer and resolves each through select against the current node's children.
 * expandRange fills in end offsets for elements still open, working down from the deepest closed
 * descendants.
 */
package app.text;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One element of the tree HtmlTokenizer builds. startOffset..endOffset is the content between the
 * start and end tags in the tokenizer's buffer; endPos is the position after the end tag.
 */
public class ElementNode {
    public ElementNode parent;
    public LabeledStrings name;
    public Vector<ElementNode> children = new Vector<>();
    public Vector attributes;
    public Vector namespaces;
    public String text = "";
    public int startOffset;
    /**
     * Stays 0 until set by the builder or filled in by expandRange for an element that was never
     * closed.
     */
    public int endOffset = 0;
    /**
     * Nonzero marks a closed element; expandRange uses 0 as "not closed yet".
     */
    public int endPos = 0;

    public ElementNode(ElementNode parent, LabeledStrings name, Vector attributes, Vector namespaces, int tagOffset, int position) {
        this.parent = parent;
        this.name = name;
        this.attributes = attributes;
        this.namespaces = namespaces;
        // The content starts at position; tagOffset is not stored.
        this.startOffset = position;
    }

    public void addChild(ElementNode child) {
        children.add(child);
    }

    public String textValue() {
        return text;
    }

    /** An element not closed yet reaches to the end of its last closed descendant. */
    public void expandRange() {
        // A closed element already has its real range, so neither it nor its subtree is touched.
        if (endPos != 0)
            return;
        for (ElementNode child : children) {
            child.expandRange();
            // Each child is expanded first, so its own end is known before it is compared.
            // Example: children ending at endPos 120 and at endOffset 95 give this element
            // endOffset 120.
            endOffset = Math.max(endOffset, Math.max(child.endPos, child.endOffset));
        }
    }

    /**
     * Follows the path segments: "name" or "name[i]" (the i-th child of that name, from 1), "[i]"
     * (the i-th child), "*" (any name), "." and "..". An absolute path names this (root) element first.
     */
    public ElementNode findChild(StringTokenizer tokens, boolean absolute) {
        ElementNode node = this;
        // The first segment must match this element itself, so it is matched against a one-element
        // vector rather than against the children.
        if (absolute) {
            Vector<ElementNode> top = new Vector<>();
            top.add(this);
            node = select(top, tokens.nextToken());
        }
        // Once a segment matches nothing, or ".." climbs above the root (parent null), the loop
        // stops and the whole lookup answers null.
        while (node != null && tokens.hasMoreTokens()) {
            String segment = tokens.nextToken();
            if (segment.equals(".."))
                node = node.parent;
            else if (!segment.equals("."))
                node = select(node.children, segment);
        }
        return node;
    }

    /**
     * Answers the index-th element of nodes that matches the segment's name, counting from 1, or
     * null when there are fewer matches.
     */
    public static ElementNode select(Vector<ElementNode> nodes, String segment) {
        String wanted = segment;
        int index = 1;
        int bracket = segment.indexOf('[');
        // "a[2]" gives wanted "a" and index 2; "[3]" gives an empty name, which matches any
        // element.
        if (bracket >= 0 && segment.endsWith("]")) {
            wanted = segment.substring(0, bracket);
            try {
                index = Integer.parseInt(segment.substring(bracket + 1, segment.length() - 1).trim());
            } catch (NumberFormatException e) {
                // A non-numeric index such as "a[x]" matches nothing.
                return null;
            }
        }
        for (ElementNode node : nodes) {
            boolean any = wanted.length() == 0 || wanted.equals("*");
            // The counter drops only on a match, so for "a[2]" the first "a" brings it to 1 and
            // the second to 0. An index of 0 or below never reaches 0 and answers null. The name
            // may match either the value or the name field of LabeledStrings.
            if ((any || wanted.equals(node.name.value) || wanted.equals(node.name.name)) && --index == 0)
                return node;
        }
        return null;
    }
}
