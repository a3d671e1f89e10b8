package com.dalsalin.voomvoom

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.inject.Singleton
import kotlin.jvm.JvmStatic

@Singleton
object AppExecutors {
    /**
     * Executor that runs a task on the main thread.
     */
    fun mainThread() = mainThread

    /**
     * Executor that runs a task on a network thread.
     */
    @JvmStatic
    fun networkIO() = networkIO

    /**
     * Executor that runs a task on a file IO thread.
     */
    @JvmStatic
    fun diskIO() = diskIO

    /**
     * Fixed pools run at most two disk tasks and four network tasks at once, and extra tasks wait
     * in a queue. The threads are non-daemon and are never shut down here.
     */
    private var diskIO: Executor = Executors.newFixedThreadPool(2)
    private var networkIO: Executor = Executors.newFixedThreadPool(4)
    private var mainThread: Executor = MainThreadExecutor()

    /**
     * Posts to the main Looper's Handler, so the command runs later, even when execute is called
     * from the main thread.
     */
    private class MainThreadExecutor : Executor {

        var mainThreadHandler = Handler(Looper.getMainLooper())

        /**
         * main thread
         */
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)

        }
    }

}
