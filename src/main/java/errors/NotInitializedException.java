/*
 * Unchecked, carrying only the given message, so callers need not declare it.
 */
package errors;

/** A service call was made before initialize (or after cleanup). */
public class NotInitializedException extends RuntimeException {
    public NotInitializedException(String message) {
        super(message);
    }
}
