/*
 * One static method that passes its three ints to OpaqueText.token and returns whatever comes
 * back, with no state.
 */
package app.text;

/** Hidden-string table (KeyContainer): each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class u1552 {
    private u1552() {
    }

    public static String ᘅ(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
