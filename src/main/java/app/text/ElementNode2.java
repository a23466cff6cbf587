/*
 * Holds one node of a parsed JSON tree. A node links itself into its parent when it is made, so
 * the tree is built top-down by construction alone.
 */
package app.text;

import java.util.Vector;

/**
 * One element of a parsed JSON document: its name (text; empty in arrays and for the top level),
 * its type (0 object, 1 array, 2 string, 3 number, 4 boolean, 5 null) and its value text.
 */
public class ElementNode2 {
    public String text;
    public int type;
    public String value;
    public ElementNode2 parent;
    public Vector<ElementNode2> children = new Vector<>();

    public ElementNode2(ElementNode2 parent, String name, int type, String value) {
        this.parent = parent;
        this.text = name;
        this.type = type;
        this.value = value;
        // The child is appended here already; adding it to children again would list it twice.
        if (parent != null)
            parent.children.add(this);
    }
}
