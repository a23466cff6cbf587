/*
 * Forwards its three integers, with an empty prefix string, to OpaqueText.token and returns that
 * result unchanged.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class TextTable {
    private TextTable() {
    }

    public static String composeTextG(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
