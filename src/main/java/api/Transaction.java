/*
 * doChallenge and getProgressView each take the Activity they work in, and doChallenge also takes
 * its timeout as an int.
 */
package api;

import android.app.Activity;
import android.app.ProgressDialog;

import c8.a_2;
import c8.b_2;
import c8.c_2;

/**
 * One 3-D Secure transaction, made by the service's createTransaction.
 */
public interface Transaction {
    a_2 getAuthenticationRequestParameters();

    void doChallenge(Activity activity, b_2 parameters, c_2 receiver, int timeout);

    ProgressDialog getProgressView(Activity activity);

    void close();
}
