package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class CipherException extends CodedException {
    public CipherException(int code, String message) {
        super(code, message);
    }
}
