/*
 * Connects the Netcheck SDK (Bootstrap) to the consent-aware partner lifecycle. onInitialize reads
 * the required "appPrefix" extra, stores it through NetcheckSettings and prepares the SDK through
 * NetcheckManager. onStart and onStop switch Bootstrap's update scheduling on and off, and
 * onExtras reports the SDK's current id.
 */
package com.ixdatra.adapters.netcheck

import android.content.Context
import com.ixdatra.extensions.extrasOf
import com.ixdatra.models.Extras
import com.ixdatra.partners.ConsentPartnerAdapter
import de.zenrevan.Bootstrap

class NetcheckAdapter : ConsentPartnerAdapter(
    id = "netcheck", name = "Netcheck", version = "6.5.2.0"
) {

    companion object {
        private const val EXTRA_APP_PREFIX = "appPrefix"
    }

    override val consentConfig = NetcheckConsent.INSTANCE

    /**
     * An exception from Bootstrap.currentId() becomes a null "id" extra instead of failing the extras call.
     */
    override suspend fun onExtras(context: Context) = extrasOf(
        "id" to runCatching { Bootstrap.currentId() }.getOrNull()
    )

    override suspend fun onInitialize(context: Context, extras: Extras) {
        // A missing "appPrefix" extra throws IllegalArgumentException here, before anything is
        // stored or prepared.
        val appPrefix = requireNotNull(extras.getString(EXTRA_APP_PREFIX))

        // Storing the prefix first lets InitializationProvider prepare the SDK on later process
        // starts without these extras.
        NetcheckSettings.setAppPrefix(
            context = context,
            appPrefix = appPrefix
        )

        NetcheckManager.prepare(
            context = context, appPrefix = appPrefix
        )
    }

    override suspend fun onStart(context: Context) {
        Bootstrap.scheduleUpdate(true)
    }

    override suspend fun onStop(context: Context) {
        // Bootstrap.scheduleUpdate(false) is called only once the base class reports this adapter
        // as initialized.
        if (isInitialized) {
            Bootstrap.scheduleUpdate(false)
        }
    }
}
