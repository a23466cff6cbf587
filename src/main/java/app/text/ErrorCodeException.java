/*
 * An unchecked coded error whose three constructors pass a message, a code with a message, or a
 * cause with a code and message straight to CodedException.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class ErrorCodeException extends CodedException {
    public ErrorCodeException(String message) {
        super(message);
    }

    public ErrorCodeException(int code, String message) {
        super(code, message);
    }

    public ErrorCodeException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }
}
