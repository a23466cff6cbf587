/*
 * Only the constructor with a code exists, so every instance carries one.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class BerException extends CodedException {
    public BerException(int code, String message) {
        super(code, message);
    }
}
