/*
 * Declares the call shapes a service offers. initialize takes the context, configuration, locale,
 * UI customisation, client parameters and security listener in one call.
 */
package com.nsoftware.ipworks3ds.sdk;

import android.content.Context;

import api.ClientParameters;
import api.Configuration;
import api.SecurityEventListener;
import api.Transaction;
import api.Warning;

import customization.ChallengeField;

import java.util.List;

/**
 * The 3-D Secure SDK's service: initialize once, then make transactions; cleanup ends it.
 */
public interface ThreeDS2Service {
    void cleanup(Context context);

    /**
     * Each transaction is created for one directory server id and one message version.
     */
    Transaction createTransaction(String directoryServerId, String messageVersion);

    String getSDKVersion();

    /**
     * Warnings come back as a list the caller reads, not as exceptions.
     */
    List<Warning> getWarnings();

    void initialize(Context context, Configuration configuration, String locale, ChallengeField uiCustomization,
            ClientParameters clientParameters, SecurityEventListener securityListener);
}
