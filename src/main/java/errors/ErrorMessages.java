/*
 * message returns its argument itself, so null stays null; the private constructor prevents
 * instances.
 */
package errors;

/**
 * Error message texts. There is no message catalogue in this tree, so a message is the given text.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String message(String text) {
        return text;
    }
}
