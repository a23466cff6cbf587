/*
 * Two String getters; the transaction status comes back as text, not a typed value.
 */
package error;

/** The result of a completed challenge. */
public interface Response {
    String getSDKTransactionID();

    String getTransactionStatus();
}
