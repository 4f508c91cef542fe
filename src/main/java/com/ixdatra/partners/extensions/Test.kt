package com.ixdatra.partners.extensions

/** Fails an adapter step whose SDK reported failure. */
fun test(success: Boolean) {
    check(success) { "Partner SDK reported a failure" }
}
