package de.pellatec.truth

import android.os.HandlerThread

/** The thread whose looper delivers location callbacks (FusedLocationSource). */
internal object HandlerThreads {
    /**
     * A started HandlerThread. An error that [suppress] accepts (a retryable Play services error)
     * ends the thread quietly; any other goes to the default handler.
     */
    fun createHandlerThread(suppress: (Throwable) -> Boolean): HandlerThread =
        HandlerThread("GeoTruthLocation").apply {
            setUncaughtExceptionHandler { thread, error ->
                if (!suppress(error)) Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(thread, error)
            }
            start()
        }
}

/** Runs Task completion listeners on the thread that completes the Task (TaskAwaitUtils). */
internal object ListenerExecutor : java.util.concurrent.Executor {
    override fun execute(command: Runnable) = command.run()
}
