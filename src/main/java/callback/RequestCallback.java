/*
 * One callback per way a challenge can end; only completed and the two error methods carry data
 * with them.
 */
package callback;

import error.ErrorHolder;
import error.ErrorInfo;
import error.Response;

/** Receives the end of a challenge: completed, cancelled, timed out, protocol or runtime error. */
public interface RequestCallback {
    void cancelled();

    void completed(Response response);

    void protocolError(ErrorHolder error);

    void runtimeError(ErrorInfo error);

    void timedout();
}
