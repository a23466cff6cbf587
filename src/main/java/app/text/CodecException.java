/*
 * Adds no fields or logic: each constructor hands its message, and any code or cause, straight to
 * CodedException.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class CodecException extends CodedException {
    public CodecException(String message) {
        super(message);
    }

    public CodecException(int code, String message) {
        super(code, message);
    }

    public CodecException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }
}
