/*
 * Forwards its three integers, with an empty prefix string, to OpaqueText.token and returns that
 * result unchanged.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class TextLookup {
    private TextLookup() {
    }

    public static String formatTriple15(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
