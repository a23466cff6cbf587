/*
 * Checks how AsyncExecutor runs a ResultCallback: call() runs on a thread other than the test's,
 * and its value or exception reaches onSuccess or onError. Under Robolectric's paused looper the
 * test thread is the main looper's thread. Nothing posted to it runs until the test polls or idles
 * it, so each test drives the looper itself.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
public class AsyncExecutorTest {

    @Test
    public void runsOnPoolThreadAndDeliversOnMainLooper() throws Exception {
        // Main-looper messages run on this thread, so delivery must equal it while worker must
        // not.
        Thread main = Thread.currentThread();
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Thread> delivery = new AtomicReference<>();
        AtomicReference<String> result = new AtomicReference<>();
        new AsyncExecutor().execute(new ResultCallback<String>() {
            @Override
            public String call() {
                worker.set(Thread.currentThread());
                return "done";
            }

            @Override
            public void onSuccess(String value) {
                delivery.set(Thread.currentThread());
                result.set(value);
            }

            @Override
            public void onError(Exception exception) {
            }
        });
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // poll waits up to the time left for something to be posted, and idle runs what is due.
        // The loop ends once onSuccess sets result or after 5 s, and Math.max keeps each wait at 1
        // ms or more.
        long deadline = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            looper.poll(Math.max(1, deadline - System.currentTimeMillis()));
            looper.idle();
        }
        assertEquals("done", result.get());
        assertNotSame(main, worker.get());
        assertSame(main, delivery.get());
    }

    @Test
    public void failureInCallGoesToOnError() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Exception> error = new AtomicReference<>();
        AtomicReference<String> result = new AtomicReference<>();
        new AsyncExecutor().execute(new ResultCallback<String>() {
            @Override
            public String call() {
                throw new IllegalStateException("no network");
            }

            @Override
            public void onSuccess(String value) {
                result.set(value);
            }

            @Override
            public void onError(Exception exception) {
                error.set(exception);
                latch.countDown();
            }
        });
        // The test thread blocks here, so the latch can fall only if onError is reached without
        // the main looper.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // Drains the main looper so a stray onSuccess would set result before the null check
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no network", error.get().getMessage());
        assertNull(result.get());
    }
}
