/*
 * Carries the result of a finished challenge as two fixed strings, the SDK transaction id and the
 * transaction status, read back through the Response getters.
 */
package app.text;

import error.Response;

/** A completed challenge: the SDK transaction id and the transaction status of the ACS's result. */
public class ChallengeCompletedEvent implements Response {
    public final String transactionId;
    public final String status;

    public ChallengeCompletedEvent(String transactionId, String status) {
        this.transactionId = transactionId;
        this.status = status;
    }

    @Override
    public String getSDKTransactionID() {
        return transactionId;
    }

    @Override
    public String getTransactionStatus() {
        return status;
    }
}
