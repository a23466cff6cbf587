/*
 * Unchecked, so callers can throw it without declaring it; it carries no message.
 */
package errors;

/** initialize was called again before cleanup. */
public class AlreadyInitializedException extends RuntimeException {
    public AlreadyInitializedException() {
        super();
    }
}
