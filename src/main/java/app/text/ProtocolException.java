/*
 * Thin subclass that forwards a message, or a code with a message, to CodedException's
 * constructors.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class ProtocolException extends CodedException {
    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(int code, String message) {
        super(code, message);
    }
}
