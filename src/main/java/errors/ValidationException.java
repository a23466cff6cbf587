/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package errors;

/**
 * Thrown when a required value is missing (DataUtils.requireNotNull).
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
