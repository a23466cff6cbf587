/*
 * Thin subclass that forwards a message, a code with a message, or a cause to CodedException.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class SdkException extends CodedException {
    public SdkException(String message) {
        super(message);
    }

    public SdkException(int code, String message) {
        super(code, message);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
