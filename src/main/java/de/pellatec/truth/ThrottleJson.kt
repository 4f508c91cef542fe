@file:JvmName("ThrottleJsonKt")

package de.pellatec.truth

import com.google.gson.JsonObject

/** The settings as JSON (PayloadJsonKt.toJson), one member per field. */
fun toJsonObject(settings: ThrottleSettings): JsonObject = JsonObject().apply {
    addProperty("sample_interval_ms", settings.sampleIntervalMs)
    addProperty("location_timeout_ms", settings.locationTimeoutMs)
    addProperty("location_max_age_ms", settings.locationMaxAgeMs)
    addProperty("location_priority", settings.locationPriority)
    addProperty("max_accuracy_meters", settings.maxAccuracyMeters)
    addProperty("fetch_interval_ms", settings.fetchIntervalMs)
    addProperty("place_max_age_ms", settings.placeMaxAgeMs)
    addProperty("report_interval_ms", settings.reportIntervalMs)
}
