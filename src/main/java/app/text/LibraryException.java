/*
 * Unchecked error that passes its message, optional numeric code and optional cause unchanged to
 * CodedException; the constructors differ only in which of these they give.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class LibraryException extends CodedException {
    public LibraryException(String message) {
        super(message);
    }

    public LibraryException(int code, String message) {
        super(code, message);
    }

    public LibraryException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }

    public LibraryException(Throwable cause, String message) {
        super(cause, message);
    }
}
