/*
 * Reports whether the device is interactive, or null when PowerManager cannot be obtained.
 */
package io.draderia.sdk

import android.content.Context
import android.os.PowerManager

object PowerStateChecker {

    fun isInteractive(context: Context): Boolean? {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        return powerManager?.isInteractive
    }
}
