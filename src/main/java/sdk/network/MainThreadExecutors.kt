package sdk.network

import android.content.Context
import java.util.concurrent.Executor

object MainThreadExecutors {
    /** Runs on the app's main thread, where the telephony and subscription callbacks are delivered. */
    fun getMainThreadExecutor(context: Context): Executor = context.mainExecutor
}
