/*
 * Runs the one-time Netcheck library setup. prepare passes the application context, package name,
 * app prefix and three service classes to NCmqHelper.prepare, then marks the setup done. The
 * method is synchronized on this object, so concurrent callers set up only once.
 */
package io.bravovia.adapters.netcheck

import android.app.Application
import android.content.Context
import de.garrotec.NCmqHelper
import de.garrotec.NCmqSrvDevAct
import de.garrotec.NCmqSrvJob
import de.garrotec.NCmqSrvMgr
import io.bravovia.adapters.netcheck.services.MQservAct
import io.bravovia.adapters.netcheck.services.MQservJob
import io.bravovia.adapters.netcheck.services.MQservice

internal object NetcheckManager {

    @Synchronized
    fun prepare(context: Context, appPrefix: String) {
        // Once setup has run, later calls return here, even when they pass a different prefix.
        if (isPrepared) {
            return
        }

        NCmqHelper.prepare(
            context.applicationContext as Application,
            context.packageName,
            appPrefix,
            SERVICE_MAIN,
            SERVICE_ACTIVITY,
            SERVICE_JOB
        )

        isPrepared = true
    }

    private val SERVICE_MAIN: Class<out NCmqSrvMgr>
        get() = MQservice::class.java

    private val SERVICE_ACTIVITY: Class<out NCmqSrvDevAct>
        get() = MQservAct::class.java

    private val SERVICE_JOB: Class<out NCmqSrvJob>
        get() = MQservJob::class.java

    /**
     * Set to true only after NCmqHelper.prepare returns, and nothing here resets it.
     */
    var isPrepared: Boolean = false
        private set
}
