/*
 * Builds the IxdatraApi once, on first access, and hands out that instance.
 */
package com.ixdatra.api

internal val service by lazy {
    createService()
}

private fun createService(): IxdatraApi {
    return ServiceFactory.create(IxdatraApi::class)
}

internal object ApiServiceHolder {
    fun getService() = service
}
