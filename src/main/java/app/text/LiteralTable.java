/*
 * Named lookups for hidden strings. Every method hands its offset, length and key unchanged to
 * OpaqueText.token with the same data, so the method chosen makes no difference and two methods
 * called with equal numbers return equal tokens. No table is read; the result depends only on the
 * three integers.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class LiteralTable {
    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private LiteralTable() {
    }

    public static String formatTriple1(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple2(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple9(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple10(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple11(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple12(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple15(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple16(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple17(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatTriple19(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    /**
     * Same mapping as the formatTriple methods: message(3, 5, 7) and formatTriple1(3, 5, 7) give
     * the same string.
     */
    public static String message(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
