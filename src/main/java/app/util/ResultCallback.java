/*
 * Unit of work for AsyncExecutor: call() computes the value, onSuccess optionally receives it, and
 * onError receives failures.
 */
package app.util;

import java.util.concurrent.Callable;

public abstract class ResultCallback<T> implements Callable<T> {

    public void onSuccess(T result) {
    }

    public abstract void onError(Exception exception);

    @Override
    public abstract T call();
}
