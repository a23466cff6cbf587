/*
 * Unchecked error that passes its message and optional numeric code to CodedException.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class OperationException extends CodedException {
    public OperationException(String message) {
        super(message);
    }

    public OperationException(int code, String message) {
        super(code, message);
    }
}
