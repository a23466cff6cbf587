/*
 * Carries a code and a message, or takes both from a CodecException that it passes on to
 * CodedException.
 */
package app.text;

/** CodecStream2's error: a code and a message. */
public class ProcessingError extends CodedException {
    public ProcessingError(int code, String message) {
        super(code, message);
    }

    public ProcessingError(CodecException cause) {
        super(cause, cause.code, cause.getMessage());
    }
}
