/*
 * Offers four lookups that each pass their offset, length and key straight to OpaqueText.token and
 * return its answer unchanged, so the choice among them makes no difference to the result.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class EncodedStrings {
    /**
     * Static methods only; no instances.
     */
    private EncodedStrings() {
    }

    public static String decode(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String mixInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String buildText(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String packInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
