/*
 * Describes an error by a code and a message string.
 */
package error;

public interface ErrorInfo {

    String getErrorCode();

    String getErrorMessage();
}
