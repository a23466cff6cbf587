/*
 * Exposes an asynchronous auth result, a current token and a settable callback.
 */
package auth;

import com.google.android.gms.tasks.Task;

public interface AuthProvider {

    Task<String> getAuthResult();

    String getToken();

    void setAuthCallback(AuthCallback authCallback);

    interface AuthCallback {

    }
}
