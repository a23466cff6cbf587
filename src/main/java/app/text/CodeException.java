package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class CodeException extends CodedException {
    public CodeException(String message) {
        super(message);
    }

    public CodeException(int code, String message) {
        super(code, message);
    }
}
