/*
 * Gives access to an ErrorDetails value through getErrorMessage.
 */
package error;

public interface ErrorHolder {

    ErrorDetails getErrorMessage();
}
