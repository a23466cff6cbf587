/*
 * Forwards either a code with a message or a wrapped cause to CodedException, adding nothing.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class DerException extends CodedException {
    public DerException(int code, String message) {
        super(code, message);
    }

    public DerException(Throwable cause) {
        super(cause);
    }
}
