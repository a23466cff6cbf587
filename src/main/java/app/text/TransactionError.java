package app.text;

import error.ErrorDetails;

/** A protocol error of a challenge, as the ACS or the core reported it, for the receiver's protocolError. */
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

    /** CallbackDelegate logs the error by concatenation. */
    @Override
    public String toString() {
        return errorCode + " " + errorDescription + " " + errorDetails;
    }
}
