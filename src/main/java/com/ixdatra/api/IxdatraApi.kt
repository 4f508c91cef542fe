package com.ixdatra.api

import com.ixdatra.api.models.Response
import com.ixdatra.api.requests.DataRequest
import com.ixdatra.config.models.ConfigSnapshot
import com.ixdatra.error.models.ErrorRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface IxdatraApi {
    @POST("config")
    suspend fun fetchConfig(@Body dataRequest: DataRequest): Response<ConfigSnapshot>

    @POST("record/ping")
    suspend fun recordPing(@Body dataRequest: DataRequest): Response<Boolean>

    @POST("record/error")
    suspend fun recordError(@Body errorRequest: ErrorRequest): Response<Boolean>

    @POST("record/foreground")
    suspend fun recordForeground(@Body dataRequest: DataRequest): Response<Boolean>
}
