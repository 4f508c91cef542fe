package com.ixdatra.products

/** A product SDK that the manifest registers with the meta-data value `ixdatra-product`. */
interface ProductSdk {
    val name: String
    val version: String
}
