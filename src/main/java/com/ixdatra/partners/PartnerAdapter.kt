package com.ixdatra.partners

import android.content.Context
import com.ixdatra.models.Extras
import kotlinx.coroutines.Deferred

/** A partner SDK as [PartnerRegistry] drives it. */
interface PartnerAdapter {
    val id: String
    val name: String
    val version: String
    val isInitialized: Boolean
    val isStarted: Boolean
    val isStopped: Boolean

    fun isReady(): Boolean = isInitialized && isStarted

    fun warmUp(context: Context) {}

    /** Initializes the SDK once, then starts it if it may run. */
    fun initialize(context: Context, extras: Extras?): Deferred<Unit>

    fun stop(context: Context)

    fun clearUserData(context: Context): Deferred<Unit>

    /** A disabled adapter is stopped and not initialized again until it is enabled. */
    fun disable(context: Context, disabled: Boolean)

    /** What the adapter reports beside its state in requests. */
    suspend fun getExtras(context: Context): Extras?
}
