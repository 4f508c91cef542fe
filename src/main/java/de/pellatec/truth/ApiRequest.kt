package de.pellatec.truth

/**
 * A report as GeoApi.submitReport sends it (JSON: SnapshotJsonKt).
 */
data class ApiRequest(
    val latitudeCoarse: Double,
    val longitudeCoarse: Double,
    val vpnStatus: Int,
    val connectionStatus: Int,
    val postalCode: String?,
    val country: String?,
    val app: String?,
) : Payload
