/*
 * Gives any Context one private SharedPreferences file under a fixed name, shared by every caller
 * here.
 */
package io.bravovia.adapters.netcheck.extensions

import android.content.Context
import android.content.SharedPreferences

internal val Context.preferences: SharedPreferences
  get() = getSharedPreferences("io.bravovia.adapters.netcheck", Context.MODE_PRIVATE)
