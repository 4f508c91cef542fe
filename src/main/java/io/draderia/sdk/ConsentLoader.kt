/*
 * Reads both consent strings through ConsentPreferences and turns a missing or blank value into
 * null before building the ConsentInfo.
 */
package io.draderia.sdk

import android.content.Context

object ConsentLoader {
    fun loadConsent(context: Context): ConsentInfo {
        val tcString = ConsentPreferences.getTcString(context)
            ?.takeIf { it.isNotBlank() }
        val uspString = ConsentPreferences.getUspString(context)
            ?.takeIf { it.isNotBlank() }
        return ConsentInfo(tcString = tcString, uspString = uspString)
    }
}
