/*
 * One static method that passes its three int arguments to OpaqueText.token and returns that
 * result unchanged.
 */
package app.text;

/** Hidden-string table (RotatingFileInputStream): each call answers the opaque token of its arguments (OpaqueText); nothing is decoded. */
public final class u13ab {
    private u13ab() {
    }

    public static String ඣ(int offset, int length, int key) {
        return OpaqueText.token("", offset, length, key);
    }
}
