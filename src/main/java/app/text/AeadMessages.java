/*
 * A static utility that cannot be instantiated; get passes its three numbers on to
 * OpaqueText.token.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class AeadMessages {
    private AeadMessages() {
    }

    public static String get(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
