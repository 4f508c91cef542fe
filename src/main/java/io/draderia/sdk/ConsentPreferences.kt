/*
 * Reads the two consent strings from the preferences file named after the package plus
 * "_preferences", under fixed keys. Each getter opens that file itself and returns null when its
 * key is absent.
 */
package io.draderia.sdk

import android.content.Context
import android.content.SharedPreferences

object ConsentPreferences {

    fun getTcString(context: Context): String? {
        val preferences: SharedPreferences =
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        return preferences.getString("IABTCF_TCString", null)
    }

    fun getUspString(context: Context): String? {
        val preferences: SharedPreferences =
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        return preferences.getString("IABUSPrivacy_String", null)
    }
}
