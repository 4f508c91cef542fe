/*
 * Stores the context on every call, then only in the main process and only when the flag's set()
 * succeeds does it log the version and start activity tracking, process lifecycle tracking,
 * product SDK loading and partner adapter loading, in that order.
 */
package com.ixdatra.internal

import android.content.Context
import com.ixdatra.Ixdatra
import com.ixdatra.IxdatraLog
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.extensions.isMainProcess
import com.ixdatra.lifecycle.ActivityLifecycle
import com.ixdatra.lifecycle.ProcessLifecycle
import com.ixdatra.partners.PartnerRegistry
import com.ixdatra.products.ProductSdkLoader

internal object IxdatraInitializer {

    private val initialized = AtomicFlag()

    fun initialize(context: Context) {
        Ixdatra.setContext(context)

        if (!context.isMainProcess() || !initialized.set()) {
            return
        }

        // Log Ixdatra details
        IxdatraLog.i(
            "Ixdatra Core - Version ${Ixdatra.versionName}"
        )

        ActivityLifecycle.initialize(context)
        ProcessLifecycle.initialize(context)
        ProductSdkLoader.loadProductSdks(context)
        PartnerRegistry.loadAdapters(context)
    }
}
