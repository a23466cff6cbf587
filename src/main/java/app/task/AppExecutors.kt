/*
 * Bundles disk, network and main-thread executors so callers dispatch work by kind, with defaults
 * from the no-arg constructor.
 */
package app.task

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

open class AppExecutors(private val diskIO: Executor, private val networkIO: Executor, private val mainThread: Executor) {
    /**
     * One disk thread runs disk tasks serially in order; network tasks share three threads.
     */
    constructor() : this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3), MainThreadExecutor())

    fun getDiskIOExecutor(): Executor = diskIO
    fun getNetworkIOExecutor(): Executor = networkIO
    fun getMainExecutor(): Executor = mainThread

    private class MainThreadExecutor : Executor {
        private val mainHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // Queues onto the main looper, so the command runs later even if called there.
            mainHandler.post(command)
        }
    }
}
