/*
 * Keeps the Netcheck app prefix in the adapter's private preferences under "appPrefix".
 * requireAppPrefix throws IllegalArgumentException while nothing has been stored yet.
 */
package com.ixdatra.adapters.netcheck

import android.content.Context
import androidx.core.content.edit
import com.ixdatra.adapters.netcheck.extensions.getPreferences

object NetcheckSettings {

    private const val KEY_APP_PREFIX = "appPrefix"

    fun getAppPrefix(context: Context): String? {
        return context.getPreferences().getString(KEY_APP_PREFIX, null)
    }

    fun requireAppPrefix(context: Context): String {
        return getAppPrefix(context) ?: throw IllegalArgumentException("App prefix is not available")
    }

    fun setAppPrefix(context: Context, appPrefix: String) {
        // The core-ktx edit block applies asynchronously by default rather than committing
        // synchronously.
        context.getPreferences().edit {
            putString(KEY_APP_PREFIX, appPrefix)
        }
    }

}
