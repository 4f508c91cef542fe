/*
 * Connects the Netcheck library to the partner framework. Initialization takes the app prefix from
 * extras, stores it with NetcheckSettings and prepares the library through NetcheckManager. Start
 * and stop switch NCmqHelper.start on and off. The extras report the library's id, or null when
 * fetching it throws.
 */
package io.bravovia.adapters.netcheck

import android.content.Context
import de.garrotec.NCmqHelper
import io.bravovia.extensions.extrasOf
import io.bravovia.models.Extras
import io.bravovia.partners.ConsentPartnerAdapter

internal class NetcheckAdapter : ConsentPartnerAdapter(
    id = "netcheck",
    name = "Netcheck",
    version = "6.5.2.0"
) {
    companion object {
        private const val EXTRA_APP_PREFIX = "appPrefix"
    }

    override val consentConfig = NetcheckConsent

    override suspend fun onExtras(context: Context): Extras = extrasOf(
        "id" to runCatching { NCmqHelper.getMyID() }.getOrNull()
    )

    override suspend fun onInitialize(context: Context, extras: Extras) {
        // A missing app prefix makes requireNotNull throw IllegalArgumentException, so
        // initialization fails before anything is stored or prepared.
        val appPrefix = requireNotNull(extras.getString(EXTRA_APP_PREFIX))

        NetcheckSettings.setAppPrefix(context, appPrefix)

        NetcheckManager.prepare(context, appPrefix)
    }

    override suspend fun onStart(context: Context) {
        NCmqHelper.start(true)
    }

    override suspend fun onStop(context: Context) {
        // The stop call is sent to the library only when isInitialized reports true.
        if (isInitialized()) {
            NCmqHelper.start(false)
        }
    }
}
