/*
 * Adds a constructor that copies a CodecException's code and message and keeps it as the cause.
 */
package app.text;

/** CodecStream's error: a code and a message. */
public class ToolException extends CodedException {
    public ToolException(int code, String message) {
        super(code, message);
    }

    public ToolException(String message) {
        super(message);
    }

    public ToolException(CodecException cause) {
        super(cause, cause.code, cause.getMessage());
    }
}
