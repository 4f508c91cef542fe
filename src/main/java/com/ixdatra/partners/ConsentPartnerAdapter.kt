package com.ixdatra.partners

import android.content.Context
import androidx.core.content.edit
import com.ixdatra.IxdatraLog
import com.ixdatra.consent.ConsentManager
import com.ixdatra.error.ErrorRecorder
import com.ixdatra.models.Extras
import com.ixdatra.partners.models.AdapterConsent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * A [PartnerAdapter] whose SDK starts only with the consent that [consentConfig] asks for (without
 * one, with the user's consent to collect personal data). Failures are recorded, not thrown.
 */
abstract class ConsentPartnerAdapter(
    override val id: String,
    override val name: String,
    override val version: String,
) : PartnerAdapter {
    // on the main thread, where the SDKs' entry points register their lifecycle observers
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    final override var isInitialized = false
        private set

    @Volatile
    final override var isStarted = false
        private set

    @Volatile
    final override var isStopped = false
        private set

    protected open val consentConfig: AdapterConsent? = null

    private fun prefs(context: Context) =
        context.getSharedPreferences("com.ixdatra.adapters", Context.MODE_PRIVATE)

    private fun isDisabled(context: Context) = prefs(context).getBoolean(id, false)

    private fun hasConsent(context: Context) =
        consentConfig?.isGranted(context) ?: ConsentManager.canCollectPersonalData(context)

    override fun initialize(context: Context, extras: Extras?): Deferred<Unit> = scope.async {
        try {
            check(!isDisabled(context)) { "$name adapter is disabled" }
            if (!isInitialized) {
                onInitialize(context, extras ?: Extras())
                isInitialized = true
            }
            if (hasConsent(context)) {
                onStart(context)
                isStarted = true
                isStopped = false
            }
        } catch (t: Throwable) {
            IxdatraLog.e("$name adapter failed", t)
            ErrorRecorder.record(context, this@ConsentPartnerAdapter, t)
        }
    }

    override fun stop(context: Context) {
        scope.launch {
            runCatching { onStop(context) }.onFailure { IxdatraLog.e("$name adapter failed to stop", it) }
            isStarted = false
            isStopped = true
        }
    }

    override fun clearUserData(context: Context): Deferred<Unit> = scope.async { onClearUserData(context) }

    override fun disable(context: Context, disabled: Boolean) {
        prefs(context).edit { putBoolean(id, disabled) }
        if (disabled) stop(context)
    }

    override suspend fun getExtras(context: Context): Extras? = onExtras(context)

    protected open suspend fun onInitialize(context: Context, extras: Extras) {}

    protected open suspend fun onStart(context: Context) {}

    protected open suspend fun onStop(context: Context) {}

    protected open suspend fun onClearUserData(context: Context) {}

    protected open suspend fun onExtras(context: Context): Extras? = null
}
