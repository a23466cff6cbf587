/*
 * items holds the certificates that were read; first is null when none is selected.
 */
package app.text;

import java.util.Vector;

/**
 * Certificates read from a text bundle, and the one selected.
 */
public class ItemList {
    public Vector items = new Vector();
    public ByteValue first = null;
}
