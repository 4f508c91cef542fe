package com.ixdatra.consent.iab.interfaces

/** An item of the IAB TCF (purpose, special feature, vendor) by its TCF number. */
interface TcfItem {
    val id: Int
    val version: Int
}
