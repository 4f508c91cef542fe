/*
 * Creates the BackendApi service once, on the first getService call, then reuses it.
 */
package io.draderia.sdk

object ServiceLocator {
    private val serviceLazy = lazy { ApiClient.createService(BackendApi::class) }

    fun getService(): BackendApi = serviceLazy.value
}
