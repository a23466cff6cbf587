/*
 * Unchecked, so callers need not declare it; the message is its only content.
 */
package errors;

/** An argument of a service call is missing or invalid. */
public class InvalidInputException extends RuntimeException {
    public InvalidInputException(String message) {
        super(message);
    }
}
