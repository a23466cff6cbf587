/*
 * An immutable value: the constructor sets all seven strings once and exposes them as final
 * fields. The a_2 getters return those fields unchanged, so a null given to the constructor comes
 * back as null.
 */
package app.text;

import c8.a_2;

/**
 * The authentication request parameters of one transaction (ChallengeHandler builds them once).
 */
public class AuthRequestParams implements a_2 {
    public final String sdkTransactionId;
    public final String deviceData;
    public final String ephemeralPublicKey;
    public final String appId;
    public final String referenceNumber;
    public final String messageVersion;
    public final String nonce;

    /**
     * All seven parameters are Strings, so the compiler cannot catch arguments passed in the wrong
     * order. Every caller must follow the order of the fields.
     */
    public AuthRequestParams(String sdkTransactionId, String deviceData, String ephemeralPublicKey, String appId,
            String referenceNumber, String messageVersion, String nonce) {
        this.sdkTransactionId = sdkTransactionId;
        this.deviceData = deviceData;
        this.ephemeralPublicKey = ephemeralPublicKey;
        this.appId = appId;
        this.referenceNumber = referenceNumber;
        this.messageVersion = messageVersion;
        this.nonce = nonce;
    }

    @Override
    public String getSDKTransactionID() {
        return sdkTransactionId;
    }

    @Override
    public String getDeviceData() {
        return deviceData;
    }

    @Override
    public String getSDKEphemeralPublicKey() {
        return ephemeralPublicKey;
    }

    @Override
    public String getSDKAppID() {
        return appId;
    }

    @Override
    public String getSDKReferenceNumber() {
        return referenceNumber;
    }

    @Override
    public String getMessageVersion() {
        return messageVersion;
    }
}
