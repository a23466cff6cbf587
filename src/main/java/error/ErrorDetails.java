/*
 * Reports an error as a code, further details and a description.
 */
package error;

public interface ErrorDetails {

    String getErrorCode();

    String getErrorDetails();

    String getErrorDescription();
}
