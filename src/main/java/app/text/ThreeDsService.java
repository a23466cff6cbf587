/*
 * Re-declares the ThreeDS2Service methods unchanged and exposes DEFAULT as a ready implementation.
 */
package app.text;

import android.content.Context;

import api.ClientParameters;
import api.Configuration;
import api.SecurityEventListener;
import api.Transaction;
import api.Warning;

import com.nsoftware.ipworks3ds.sdk.ThreeDS2Service;

import customization.ChallengeField;

import java.util.List;

public interface ThreeDsService extends ThreeDS2Service {

    /**
     * DEFAULT is copied from AppState.instance when the interface is initialized, so a later
     * change to that field does not reach DEFAULT.
     */
    public static final ThreeDsService DEFAULT = AppState.instance;

    @Override
    public void cleanup(Context context);

    @Override
    public Transaction createTransaction(String first, String second);

    @Override
    public String getSDKVersion();

    @Override
    public List<Warning> getWarnings();

    @Override
    public void initialize(Context context, Configuration config, String value, ChallengeField field, ClientParameters callback, SecurityEventListener listener);
}
