/*
 * Carries a numeric code with its message through CodedException, so callers can tell the failures
 * apart.
 */
package app.text;

/** Error of the inflater (ReadBuffer): 101 bad data, 150 unsupported call, 199 internal state. */
public class InflateException extends CodedException {
    public InflateException(int code, String message) {
        super(code, message);
    }
}
