/*
 * Only forwards a message, and optionally a numeric code, to CodedException; it adds no state.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class CryptoException extends CodedException {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(int code, String message) {
        super(code, message);
    }
}
