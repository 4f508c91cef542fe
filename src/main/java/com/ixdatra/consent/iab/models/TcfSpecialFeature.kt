/*
 * Lists the TCF special features as TcfItem values, each with a numeric id and the default version
 * 1.
 */
package com.ixdatra.consent.iab.models

import androidx.annotation.Keep
import com.ixdatra.consent.iab.interfaces.TcfItem

/**
 * IAB TCF Special Feature.
 */
@Keep
enum class TcfSpecialFeature(override val id: Int, override val version: Int = 1): TcfItem {
    PRECISE_GEOLOCATION(1),
    SCAN_DEVICE_CHARACTERISTICS(2)
}
