/*
 * Immutable pair of a transaction id and an error; getErrorMessage returns the error object itself
 * as the ErrorDetails.
 */
package app.text;

import error.ErrorDetails;
import error.ErrorHolder;

/** A protocol error event: the SDK transaction id and the ACS's error. */
public class SdkErrorInfo implements ErrorHolder {
    public final String transactionId;
    public final TransactionError error;

    public SdkErrorInfo(String transactionId, TransactionError error) {
        this.transactionId = transactionId;
        this.error = error;
    }

    @Override
    public ErrorDetails getErrorMessage() {
        return error;
    }
}
