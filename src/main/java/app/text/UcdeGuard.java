/*
 * Builds the CodedException when constructed and keeps it in a final field.
 */
package app.text;

/** Carries an error made from a code and a message, for the caller to throw. */
public class UcdeGuard {
    public final CodedException error;

    public UcdeGuard(int code, String message) {
        this.error = new CodedException(code, message);
    }
}
