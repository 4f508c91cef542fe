package com.ixdatra.consent

import android.content.Context
import androidx.core.content.edit
import com.ixdatra.consent.iab.IabConsentFactory
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.internal.extensions.getObject
import com.ixdatra.internal.extensions.putObject

/**
 * The user's consent, kept in the `com.ixdatra` preferences; listeners hear of each change.
 */
object ConsentManager {
    private const val KEY_CONSENT = "consent"
    private val listeners = mutableSetOf<(ConsentData) -> Unit>()

    private fun prefs(context: Context) =
        context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE)

    fun get(context: Context): ConsentData? = prefs(context).getObject(KEY_CONSENT, ConsentData::class)

    fun set(context: Context, consent: ConsentData) {
        val changed = !consent.isEqual(get(context))
        prefs(context).edit(commit = true) { putObject(KEY_CONSENT, consent, ConsentData::class) }
        if (changed) notifyListeners(consent)
    }

    fun canCollectPersonalData(context: Context): Boolean =
        get(context)?.canCollectPersonalData(context) ?: false

    @Synchronized
    fun addListener(listener: (ConsentData) -> Unit) {
        listeners.add(listener)
    }

    /** Stores the consent that an IAB TC string gives; an empty or invalid string throws. */
    fun setIabString(context: Context, iabString: String?) {
        set(context, IabConsentFactory.fromString(requireNotNull(iabString)))
    }

    /** Tells the listeners again, when what the stored consent grants may have changed (SFBX). */
    fun invalidate(context: Context) {
        get(context)?.let { notifyListeners(it) }
    }

    @Synchronized
    private fun notifyListeners(consent: ConsentData) {
        listeners.forEach { it(consent) }
    }
}
