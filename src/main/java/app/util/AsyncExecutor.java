/*
 * Runs a ResultCallback's call() on a pooled background thread and hands its result to onSuccess
 * on the main thread, through a Handler bound to the main Looper. CallTask does the background
 * work and then posts a MainThreadResult carrying the value. Failures reach onError on whichever
 * thread hit them: the caller's thread if submission fails, or the worker thread if call() throws.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncExecutor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent calls do not
     * queue behind each other.
     */
    private final Executor executor = Executors.newCachedThreadPool();

    public <R> void execute(ResultCallback<R> callback) {
        try {
            executor.execute(new CallTask<>(handler, callback));
        } catch (Exception exception) {
            callback.onError(exception);
        }
    }

    public static class CallTask<T> implements Runnable {

        private final Handler handler;

        private final ResultCallback<T> callback;

        public CallTask(Handler handler, ResultCallback<T> callback) {
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                final T result = this.callback.call();
                // The post happens only after call() has returned, so onSuccess is never reached
                // when call() throws.
                handler.post(new MainThreadResult<>(this.callback, result));
            } catch (Exception exception) {
                this.callback.onError(exception);
            }
        }
    }

    public static class MainThreadResult<T> implements Runnable {

        private final ResultCallback<T> callback;

        private final T value;

        public MainThreadResult(ResultCallback<T> callback, T result) {
            this.callback = callback;
            this.value = result;
        }

        @Override
        public void run() {
            this.callback.onSuccess(value);
        }
    }

}
