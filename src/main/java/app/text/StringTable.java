/*
 * Static table in which every method, whatever its name, returns OpaqueText.token with an empty
 * label and the same offset, length and key, so the method names carry no difference in behaviour.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class StringTable {
    /**
     * Private constructor: only the static methods are used, never an instance.
     */
    private StringTable() {
    }

    /**
     * The arguments are passed through unchecked; what the offset, length and key select is
     * decided by OpaqueText.token.
     */
    public static String formatTriple(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple2(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple3(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTripleWide(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatInts2(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String concatInts3(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String joinInts2(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String joinInts5(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String joinInts8(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String joinThreeAlt(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String joinInts3(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String decodeSecondary(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    /**
     * get forwards its arguments in the same way as every other method here.
     */
    public static String get(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
