package de.zenrevan

object NetworkClassifier {

    /**
     * Checks whether a sample is due: sampling must be enabled and the last run must lie in the past.
     */
    fun shouldSample(interval: Long): Boolean {

        val lastRun = TrackingController.get().getLastPerfExecTime()
        val now = System.currentTimeMillis()
        return when {
            // Long.MIN_VALUE and Long.MAX_VALUE mark an unset last run. A last run at or after
            // now, for example after a clock change, also blocks sampling.
            !TrackingController.get().isPerformanceTestActive() || lastRun == Long.MIN_VALUE || lastRun == Long.MAX_VALUE || lastRun >= now -> false

            else -> shouldSampleFor(lastRun, interval)
        }
    }

    fun shouldSampleFor(lastRun:Long, interval: Long): Boolean {
        val cfg = TrackingController.get()

        return when (cfg.technology) {
            // The preferred network being usable is enough; otherwise the sample is taken anyway
            // once the interval has passed.
            ConnectionMode.ONLY_CELL -> canUseCellular() || isIntervalElapsed(lastRun, interval)
            ConnectionMode.ONLY_WIFI -> isWifiConnected() || isIntervalElapsed(lastRun, interval)
            ConnectionMode.CONNECTION_CYCLE -> isConnectionUsable() || isIntervalElapsed(lastRun, interval)

            ConnectionMode.ALL -> true
            else -> false
        }
    }

    /**
     * Returns true if no connection type is set, or if the network other than the current one can be used.
     */
    fun isConnectionUsable(): Boolean = when (TrackingController.get().connectionType) {
        ConnectionType.NONE -> true
        ConnectionType.CELL -> isWifiConnected()
        ConnectionType.WIFI -> canUseCellular()

        else -> false
    }

    /**
     * Returns true if interval has elapsed since last run.
     */
    fun isIntervalElapsed(lastRun: Long, interval: Long): Boolean {
        val now = System.currentTimeMillis()
        // The comparison is strict: lastRun 1000 with interval 500 is elapsed only from now 1501.
        return now > lastRun + interval
    }

    /**
     * Cellular counts as usable only while WiFi is not connected.
     */
    fun canUseCellular(): Boolean = when {
        isWifiConnected() -> false
        else -> ApiRequest.getInstance().isDataEnabled()
    }

    fun isWifiConnected(): Boolean {
            return Connectivity.isWifiConnected()
    }

    fun toNetType(network: NetworkType4): ConnectionType {
        return when (network) {
            // Any other network type maps to NONE.
            NetworkType4.CELLULAR -> ConnectionType.CELL
            NetworkType4.WIFI -> ConnectionType.WIFI
            else -> ConnectionType.NONE
        }
    }
}
