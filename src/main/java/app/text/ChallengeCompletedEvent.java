package app.text;

import error.Response;

/** The receiver's completed event: the SDK transaction id and the transaction status the ACS gave. */
public class ChallengeCompletedEvent implements Response {
    public final String sdkTransactionId;
    public final String transactionStatus;

    public ChallengeCompletedEvent(String sdkTransactionId, String transactionStatus) {
        this.sdkTransactionId = sdkTransactionId;
        this.transactionStatus = transactionStatus;
    }

    public String getSDKTransactionID() {
        return sdkTransactionId;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }
}
