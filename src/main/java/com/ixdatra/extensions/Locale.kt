/*
 * Returns the JVM's current default locale and time zone afresh on each access.
 */
package com.ixdatra.extensions

import java.util.Locale
import java.util.TimeZone

val defaultLocale : Locale
    get() = Locale.getDefault()

val defaultTimeZone : TimeZone
    get() = TimeZone.getDefault()
