package com.ixdatra

import android.content.Context
import androidx.core.content.edit

/** What the app handed to [Ixdatra], kept in the `com.ixdatra` preferences. */
object Settings {
    private fun prefs(context: Context) = context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE)

    fun getAssetKey(context: Context): String? = prefs(context).getString("assetKey", null)

    fun requireAssetKey(context: Context): String =
        requireNotNull(getAssetKey(context)) { "Ixdatra is not initialized" }

    fun setAssetKey(context: Context, assetKey: String) {
        prefs(context).edit { putString("assetKey", assetKey) }
    }

    fun setBackgroundLocationEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit { putBoolean("backgroundLocation", enabled) }
    }
}
