package com.ixdatra.config.models

import com.google.gson.annotations.SerializedName
import com.ixdatra.error.models.ErrorCollectorConfig
import com.ixdatra.models.Extras
import com.ixdatra.ping.models.PingConfig

data class ConfigSnapshot(
    @SerializedName("partners")
    val partners: List<PartnerConfig>,
    @SerializedName("pingConfig")
    val pingConfig: PingConfig? = null,
    @SerializedName("errorCollector")
    val errorCollector: ErrorCollectorConfig? = null,
)

/** An adapter to start, with its parameters. */
data class PartnerConfig(
    @SerializedName("id")
    val id: String,
    @SerializedName("parameters")
    val parameters: Extras? = null,
)
