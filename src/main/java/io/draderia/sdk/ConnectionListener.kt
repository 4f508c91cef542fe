package io.draderia.sdk

/** Told by ConnectionTracker when the default network or its transport changes. */
internal interface ConnectionListener {
    fun onNetworkChanged()
}
