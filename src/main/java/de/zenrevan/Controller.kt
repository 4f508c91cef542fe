package de.zenrevan

/**
 * The running controller for Kotlin callers: TrackingController.get2(), null before start2.
 */
fun getController(): TrackingController = TrackingController.get2()
