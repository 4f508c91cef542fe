package com.ixdatra.consent.sfbx.factories

import android.content.Context
import androidx.preference.PreferenceManager
import com.ixdatra.consent.sfbx.SfbxConsentReader
import com.ixdatra.consent.sfbx.models.SfbxConsentResponse
import com.ixdatra.utils.JsonMapper

object SfbxClientFactory {
    /**
     * The consent state that the SFBX CMP keeps under `key_state`; null without the CMP or state.
     */
    fun create(context: Context): SfbxConsentResponse? {
        if (!SfbxConsentReader.isSdkAvailable) return null
        val state = PreferenceManager.getDefaultSharedPreferences(context).getString("key_state", null)
            ?: return null
        return JsonMapper.fromJson(state, SfbxConsentResponse::class)
    }
}
