/*
 * Holds one static forwarder to OpaqueText.token, passing its ints unchanged; the private
 * constructor prevents instances.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class IntTripleFormatter {
    private IntTripleFormatter() {
    }

    public static String formatTriple3(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
