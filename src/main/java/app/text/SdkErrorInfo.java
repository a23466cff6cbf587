package app.text;

import error.ErrorDetails;
import error.ErrorHolder;

/** The receiver's protocolError event: the SDK transaction id and the error. */
public class SdkErrorInfo implements ErrorHolder {
    public final String sdkTransactionId;
    public final TransactionError error;

    public SdkErrorInfo(String sdkTransactionId, TransactionError error) {
        this.sdkTransactionId = sdkTransactionId;
        this.error = error;
    }

    @Override
    public ErrorDetails getErrorMessage() {
        return error;
    }
}
