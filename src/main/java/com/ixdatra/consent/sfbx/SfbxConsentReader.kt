/*
 * Reads SFBX consent state. Vendor and purpose lists come from one response that SfbxClientFactory
 * builds and this object memoizes, while extra vendor consents come straight from default shared
 * preferences. clearCache must run after that state changes, or the memoized response goes stale.
 * Every reader catches any Throwable and returns null, and the isXConsented methods also give null
 * when the id is no enabled entry.
 */
package com.ixdatra.consent.sfbx

import android.content.Context
import androidx.preference.PreferenceManager
import com.ixdatra.consent.sfbx.factories.SfbxClientFactory
import com.ixdatra.consent.sfbx.models.SfbxCachedState
import com.ixdatra.consent.sfbx.models.SfbxConsentResponse
import com.ixdatra.consent.sfbx.models.SfbxEntry
import com.ixdatra.consent.sfbx.models.SfbxPurpose
import com.ixdatra.extensions.classExists

object SfbxConsentReader {

    @Volatile
    private var cachedSdkData: SfbxCachedState? = null

    @Volatile
    private var cachedResponse: SfbxConsentResponse? = null

    /**
     * A null result from the factory is not cached, so the next call tries again; two threads may
     * both build a response, and the last write wins.
     */
    private fun getCachedResponse(context: Context): SfbxConsentResponse? {
        cachedResponse?.let {
            return it
        }

        return SfbxClientFactory.create(context)?.also {
            cachedResponse = it
        }
    }

    fun clearCache() {
        cachedSdkData = null
        cachedResponse = null
    }

    private fun checkSdkExists(): Boolean {
        return classExists("com.sfbx.appconsentv3.ui.AppConsentSDK")
    }

    /**
     * Checked once per process on first access; clearCache does not reset it.
     */
    val isSdkAvailable: Boolean by lazy { checkSdkExists() }

    fun hasEnabledVendor(context: Context, id: String): Boolean {
        return getVendors(context)?.any { it.id == id } == true
    }

    fun hasEnabledPurpose(context: Context, id: String): Boolean {
        return getPurposes(context)?.any { it.id == id } == true
    }

    fun isVendorConsented(context: Context, id: String): Boolean? {
        return if (hasEnabledVendor(context, id)) getConsentedVendorIds(context)?.contains(id) == true else null
    }

    fun isPurposeConsented(context: Context, id: String): Boolean? {
        // Purpose consent comes from the preference list, not the response; with "a,b" stored,
        // enabled purpose "b" gives true and enabled purpose "c" false.
        return if (hasEnabledPurpose(context, id)) getExtraVendorConsents(context)?.contains(id) == true else null
    }

    fun getVendors(context: Context): List<SfbxEntry>? {
        return try {
            getCachedResponse(context)?.payload?.vendors?.filter { it.isEnabled }
        } catch (e: Throwable) {
            null
        }
    }

    fun getPurposes(context: Context): List<SfbxPurpose>? {
        return try {
            getCachedResponse(context)?.payload?.purposes?.filter { it.isEnabled }
        } catch (e: Throwable) {
            null
        }
    }

    fun getExtraVendorConsents(context: Context): List<String>? {
        return try {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            preferences.getString("SFBXTCF_ExtraVendorConsents", null)
                ?.split(',')
        } catch (e: Throwable) {
            null
        }
    }

    fun getConsentedVendorIds(context: Context): List<String>? {
        return try {
            // Only status 1 counts as consented, and disabled vendors are not filtered out here.
            getCachedResponse(context)?.payload?.vendors?.filter { entry -> entry.status == 1 }?.mapNotNull { it.id }
        } catch (e: Throwable) {
            null
        }
    }
}
