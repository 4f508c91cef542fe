package com.ixdatra.api.extensions

import android.content.Context
import com.ixdatra.api.ApiServiceHolder
import com.ixdatra.api.IxdatraApi
import com.ixdatra.api.extensions.ApiResponseExtensions.requireBody
import com.ixdatra.api.factories.RequestFactory
import com.ixdatra.config.models.ConfigSnapshot

/**
 * Builds a request and fetches the config; any failure is returned as a failed [Result].
 */
suspend fun IxdatraApi.fetchConfig(context: Context, baseUrl: String): Result<ConfigSnapshot> = runCatching {
    val req = RequestFactory.buildRequest(context, baseUrl)
    val resp = ApiServiceHolder.getService().fetchConfig(req)
    // Unchecked cast: a body that is not a ConfigSnapshot throws ClassCastException, which
    // runCatching returns as a failed Result.
    requireBody(resp) as ConfigSnapshot
}
