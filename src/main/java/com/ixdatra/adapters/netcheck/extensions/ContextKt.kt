/*
 * Gives the Netcheck classes one shared private preferences file, named after the adapter package.
 */
package com.ixdatra.adapters.netcheck.extensions

import android.content.Context
import android.content.SharedPreferences

fun Context.getPreferences(): SharedPreferences =
    getSharedPreferences("com.ixdatra.adapters.netcheck", Context.MODE_PRIVATE)
