/*
 * Holds a single static forwarder to OpaqueText.token; the private constructor prevents instances.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class IntJoiner {
    private IntJoiner() {
    }

    public static String formatTripleCompact(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
