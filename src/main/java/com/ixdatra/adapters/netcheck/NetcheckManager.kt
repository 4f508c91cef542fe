package com.ixdatra.adapters.netcheck

import android.app.Application
import android.content.Context
import com.ixdatra.adapters.netcheck.services.MQservAct
import com.ixdatra.adapters.netcheck.services.MQservJob
import com.ixdatra.adapters.netcheck.services.MQservice
import de.zenrevan.Bootstrap

/**
 * Process-wide state that is shared by NetcheckAdapter and InitializationProvider.
 */
object NetcheckManager {

    private val SERVICE_MAIN = MQservice::class.java
    private val SERVICE_ACTIVITY = MQservAct::class.java
    private val SERVICE_JOB = MQservJob::class.java

    /**
     * Never reset. Once it is true, later prepare calls are ignored even if they pass a different
     * prefix.
     */
    var isPrepared: Boolean = false
        private set

    /**
     * Synchronized so concurrent callers run Bootstrap.init at most once. If Bootstrap.init throws, the flag stays false
     * and the next call retries.
     */
    @Synchronized
    fun prepare(context: Context, appPrefix: String) {

        // Do not prepare twice
        if (isPrepared) return

        // Initialize SDK
        Bootstrap.init(
            context.applicationContext as Application,
            context.packageName,
            appPrefix,
            SERVICE_MAIN,
            SERVICE_ACTIVITY,
            SERVICE_JOB
        )

        // Update preparation flag
        isPrepared = true
    }

}
