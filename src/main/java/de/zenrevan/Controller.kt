package de.zenrevan

/**
 * The running controller for Kotlin callers: TrackingController.get(). Before start has run
 * there is none, and the call throws NullPointerException.
 */
fun getController(): TrackingController = TrackingController.get()
