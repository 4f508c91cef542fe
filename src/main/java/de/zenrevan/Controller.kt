package de.zenrevan

/**
 * The running controller for Kotlin callers: TrackingController.get2(). Before start2 has run
 * there is none, and the call throws NullPointerException.
 */
fun getController(): TrackingController = TrackingController.get2()
