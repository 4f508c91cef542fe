package com.ixdatra.internal.extensions

import com.google.gson.Gson
import com.google.gson.GsonBuilder

private val defaultGson by lazy { createDefaultSerializationGson() }

/** The Gson that the client's JSON (requests, preferences) goes through. */
internal fun gson(): Gson = defaultGson

internal fun createDefaultSerializationGson(): Gson = GsonBuilder().create()
