package io.draderia.sdk.database.converters

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date

/**
 * Created once on first call and shared; Date fields use EpochDateAdapter.
 */
private val gsonInstance: Gson by lazy {
    GsonBuilder()
        .registerTypeAdapter(Date::class.java, EpochDateAdapter())
        .create()
}

/** Provides a Gson instance for converting objects from/to JSON. */
internal fun gson(): Gson = gsonInstance
