package com.ixdatra.adapters.netcheck

import android.content.Context
import com.ixdatra.extensions.extrasOf
import com.ixdatra.models.Extras
import com.ixdatra.partners.ConsentPartnerAdapter
import de.zenrevan.f

class NetcheckAdapter : ConsentPartnerAdapter(
    id = "netcheck", name = "Netcheck", version = "6.5.2.0"
) {

    companion object {
        private const val EXTRA_APP_PREFIX = "appPrefix"
    }

    private val consentConfig = NetcheckConsent

    /**
     * An exception from f.e() becomes a null "id" extra instead of failing the extras call.
     */
    override suspend fun onExtras(context: Context) = extrasOf(
        "id" to runCatching { f.e() }.getOrNull()
    )

    override suspend fun onInitialize(context: Context, extras: Extras) {
        // Fails with IllegalArgumentException when the extras have no "appPrefix".
        val appPrefix = requireNotNull(extras.getString(EXTRA_APP_PREFIX))

        // The prefix is stored before preparing, so InitializationProvider can prepare again on
        // later process starts.
        NetcheckSettings.setAppPrefix(
            context = context,
            appPrefix = appPrefix
        )

        NetcheckManager.prepare(
            context = context, appPrefix = appPrefix
        )
    }

    override suspend fun onStart(context: Context) {
        f.g(true)
    }

    override suspend fun onStop(context: Context) {
        // Skipped when the adapter was never initialized.
        if (isInitialized) {
            f.g(false)
        }
    }

    override fun getConsentConfig() = consentConfig
}
