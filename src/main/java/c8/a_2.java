/*
 * Read-only accessors with no behaviour; every value, including the ephemeral public key and the
 * device data, is a String.
 */
package c8;

/** The authentication request parameters the 3DS server sends on to the directory server. */
public interface a_2 {
    String getSDKTransactionID();

    String getDeviceData();

    String getSDKEphemeralPublicKey();

    String getSDKAppID();

    String getSDKReferenceNumber();

    String getMessageVersion();
}
