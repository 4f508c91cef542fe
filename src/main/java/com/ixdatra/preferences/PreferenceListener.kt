/*
 * Base for listeners on the default shared preferences: register binds the listener, then calls
 * onAttached; unregister detaches it, resets the flag and calls onDetached.
 */
package com.ixdatra.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.ixdatra.atomic.AtomicFlag

/**
 * Listens for SharedPreference changes
 */
abstract class PreferenceListener : SharedPreferences.OnSharedPreferenceChangeListener {
    private val bindFlag = AtomicFlag()
    protected lateinit var context: Context

    protected open fun onAttached(sp: SharedPreferences) {}
    protected open fun onDetached(sp: SharedPreferences) {}

    fun unregister(context: Context): Unit = PreferenceManager.getDefaultSharedPreferences(context).let { sp ->
        runCatching { sp.unregisterOnSharedPreferenceChangeListener(this@PreferenceListener) }
        bindFlag.reset()
        onDetached(sp)
    }

    /**
     * Any exception, including one from require() on the flag, is caught, and register then
     * returns false.
     */
    fun register(context: Context) = runCatching {
        bindFlag.require()
        this@PreferenceListener.context = context.applicationContext
        PreferenceManager.getDefaultSharedPreferences(context).let { sp ->
            sp.registerOnSharedPreferenceChangeListener(this@PreferenceListener)
            onAttached(sp)
        }
    }.isSuccess
}
