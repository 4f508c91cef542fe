package com.ixdatra.managers

import android.content.Context
import android.content.SharedPreferences
import com.ixdatra.Ixdatra
import com.ixdatra.internal.extensions.getStringOrPut
import com.ixdatra.utils.UuidGenerator

public object UuidStore {

    private val prefs: SharedPreferences by lazy { createPrefs() }

    /**
     * Read once when the object is set up; prefs must stay declared above this, and
     * Ixdatra.context must be set before first use.
     */
    private var uuid: String = prefs.getStringOrPut("uuid") { createUuid() }

    private fun createUuid(): String {
        return UuidGenerator.generateUuid()
    }

    private fun createPrefs(): SharedPreferences {
        return Ixdatra.context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE)
    }

    public fun getUuid(): String {
        return uuid
    }
}
