package auth;

import tasks.ResultTask;

/**
 * Supplies authentication results and tokens to callers.
 */
public interface AuthProvider {

    ResultTask<String> getAuthResult();

    String getToken();

    void setAuthCallback(AuthCallback authCallback);

    interface AuthCallback {

    }
}
