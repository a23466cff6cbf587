/*
 * Every method forwards its three ints unchanged to OpaqueText.token with the same fixed first
 * argument. Equal arguments therefore give the same string whichever method is called.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class IntFormatter2 {
    /**
     * The private constructor leaves only the static methods in use.
     */
    private IntFormatter2() {
    }

    public static String composeInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String combineInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String assembleInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String stringifyInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String renderInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String buildInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
