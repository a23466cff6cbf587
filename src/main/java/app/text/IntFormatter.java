/*
 * Each method passes its three ints unchanged to OpaqueText.token with the same fixed first
 * argument. The method name therefore does not change the result: equal arguments give equal
 * strings from any of them.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class IntFormatter {
    private IntFormatter() {
    }

    public static String composeTextC(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String composeTextE(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String fetchFirst(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String composeTextF(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
