package com.ixdatra.consent.iab.models

import androidx.annotation.Keep
import com.ixdatra.consent.iab.interfaces.TcfItem

/**
 * Vendor object.
 * @param id vendor id
 * @param version declaration version
 */
@Keep
internal data class TcfVendor(override val id: Int, override val version: Int = 1): TcfItem
