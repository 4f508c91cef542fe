/*
 * Builds the ConsentApi through ServiceFactory on first access, then returns that same instance on
 * every later call.
 */
package com.ixdatra.consent.api

import com.ixdatra.api.ServiceFactory

@get:JvmName("lazyConsentApi") // the getter would clash with getConsentApi()
private val consentApi by lazy {
    createConsentApi()
}

private fun createConsentApi(): ConsentApi {
    return ServiceFactory.create(ConsentApi::class)
}

fun getConsentApi(): ConsentApi {
    return consentApi
}
