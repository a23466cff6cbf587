/*
 * Second static forwarding table: every method hands its offset, length and key, with an empty
 * label, to OpaqueText.token, so the names carry no difference in behaviour.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class Strings {
    /**
     * Private constructor keeps the class static-only.
     */
    private Strings() {
    }

    /**
     * No argument is checked here; what the triple selects is decided by OpaqueText.token.
     */
    public static String joinInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String joinInts3(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String fetchSecond(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String fetchFourth(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String formatInts(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String composeTextB(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String composeTextC(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String composeTextD(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }

    public static String composeTextG(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
