/*
 * It adds nothing to CodedException except its two constructors, one with a code and one without.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class AppException extends CodedException {
    public AppException(String message) {
        super(message);
    }

    public AppException(int code, String message) {
        super(code, message);
    }
}
