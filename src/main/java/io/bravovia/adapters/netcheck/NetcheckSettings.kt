/*
 * Stores the Netcheck app prefix in a private SharedPreferences file so it can be read back later.
 */
package io.bravovia.adapters.netcheck

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

internal object NetcheckSettings {
    private const val KEY_APP_PREFIX = "appPrefix"

    private inline val Context.preferences: SharedPreferences
        get() = getSharedPreferences("io.bravovia.adapters.netcheck", Context.MODE_PRIVATE)

    fun getAppPrefix(context: Context) = context.preferences.getString(KEY_APP_PREFIX, null)

    /**
     * Throws IllegalArgumentException with this message when no prefix has been stored.
     */
    fun requireAppPrefix(context: Context) = requireNotNull(getAppPrefix(context)) {
        "App prefix is not available"
    }

    fun setAppPrefix(context: Context, appPrefix: String) {
        // The androidx edit block applies the change asynchronously by default.
        context.preferences.edit {
            putString(KEY_APP_PREFIX, appPrefix)
        }
    }
}
