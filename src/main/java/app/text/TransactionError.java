/*
 * Holds an ACS error report's four strings unchanged and exposes code, description and details
 * through ErrorDetails.
 */
package app.text;

import error.ErrorDetails;

/** The ACS's error message as the receiver's protocolError carries it. */
public class TransactionError implements ErrorDetails {
    public final String transactionId;
    public final String errorCode;
    public final String errorDescription;
    public final String errorDetails;

    public TransactionError(String transactionId, String errorCode, String errorDescription, String errorDetails) {
        this.transactionId = transactionId;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorDetails = errorDetails;
    }

    @Override
    public String toString() {
        // Formats as code, description and details in parentheses, so code 203, description "Bad
        // field" and details "x" give "203 Bad field (x)". The transaction id is left out, and
        // null fields print as "null".
        return errorCode + " " + errorDescription + " (" + errorDetails + ")";
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorDetails() {
        return errorDetails;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }
}
