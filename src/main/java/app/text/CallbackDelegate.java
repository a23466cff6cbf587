/*
 * Forwards every RequestCallback event to a wrapped delegate, and does nothing when the delegate
 * is null. completed first records an event with EventTracker.track(1). protocolError,
 * runtimeError and timedout first log a prefixed message through AppState. Any
 * NullPointerException raised while forwarding is caught and its message is logged, so it never
 * reaches the caller.
 */
package app.text;

import callback.RequestCallback;

import error.ErrorHolder;
import error.ErrorInfo;
import error.Response;

public class CallbackDelegate
        implements RequestCallback {

    /**
     * Public and mutable, so it can be replaced or set to null at any time. Each method reads it
     * once into a local, so the null check and the call always use the same reference.
     */
    public RequestCallback delegate;

    public CallbackDelegate(RequestCallback owner) {
        this.delegate = owner;
    }

    @Override
    public void cancelled() {
        try {
            RequestCallback target = this.delegate;
            boolean notifyTarget = target != null;
            if (notifyTarget) {
                target.cancelled();
            }
        } catch (NullPointerException e) {
            AppState.instance.logError(e.getMessage());
        }
    }

    @Override
    public void completed(Response message) {
        EventTracker.track(1);
        try {
            RequestCallback target = this.delegate;
            boolean notifyTarget = target != null;
            if (notifyTarget) {
                target.completed(message);
            }
        } catch (NullPointerException e) {
            AppState.instance.logError(e.getMessage());
        }
    }

    @Override
    public void protocolError(ErrorHolder error) {
        // The error is logged before forwarding, so it is recorded even when there is no delegate.
        AppState.instance.logError(ChallengeHelper.hashInts(8, 15, 83) + error.getErrorMessage());
        try {
            RequestCallback target = this.delegate;
            boolean notifyTarget = target != null;
            if (notifyTarget) {
                target.protocolError(error);
            }
        } catch (NullPointerException e) {
            AppState.instance.logError(e.getMessage());
        }
    }

    @Override
    public void runtimeError(ErrorInfo error) {
        // The logged line holds the error code and the message, separated by ": ".
        AppState.instance.logError(ChallengeHelper.hashInts(23, 13, 64) + error.getErrorCode() + ": "
                + error.getErrorMessage());
        try {
            RequestCallback target = this.delegate;
            boolean notifyTarget = target != null;
            if (notifyTarget) {
                target.runtimeError(error);
            }
        } catch (NullPointerException e) {
            AppState.instance.logError(e.getMessage());
        }
    }

    @Override
    public void timedout() {
        AppState.instance.logError(ChallengeHelper.hashInts(0, 8, 19));
        try {
            RequestCallback target = this.delegate;
            boolean notifyTarget = target != null;
            if (notifyTarget) {
                target.timedout();
            }
        } catch (NullPointerException e) {
            AppState.instance.logError(e.getMessage());
        }
    }
    }
