/*
 * formatTriad passes an empty prefix and its three ints to OpaqueText.token and returns that
 * result unchanged.
 */
package app.text;

/** Hidden-string table: each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class DialogBox2 {
    private DialogBox2() {
    }

    public static String formatTriad(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
