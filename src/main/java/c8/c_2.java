package c8;

import callback.RequestCallback;

/** The challenge status receiver that doChallenge takes. */
public interface c_2 extends RequestCallback {
}
