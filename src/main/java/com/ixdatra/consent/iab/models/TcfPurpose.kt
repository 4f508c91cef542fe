package com.ixdatra.consent.iab.models

import androidx.annotation.Keep
import com.ixdatra.consent.iab.interfaces.TcfItem

/**
 * IAB TCF purpose. Ids are TCF purpose numbers and must not be renumbered.
 */
@Keep
enum class TcfPurpose(override val id: Int, override val version: Int = 1) : TcfItem {
    STORE_INFORMATION(1),
    MARKET_RESEARCH(9),
    DEVELOP_AND_IMPROVE_PRODUCTS(10)
}
