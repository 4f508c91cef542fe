package io.draderia.sdk

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.draderia.sdk.gson.DateAdapter
import java.util.Date

object GsonProvider {
	/** Shared Gson with a Date adapter. */
	val gson: Gson by lazy {
		// This is built on first access and reused, and Date fields go through DateAdapter.
		GsonBuilder()
			.registerTypeAdapter(Date::class.java, DateAdapter())
			.create()
	}
}
