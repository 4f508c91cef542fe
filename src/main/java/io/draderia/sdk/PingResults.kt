package io.draderia.sdk

/** Connect times in milliseconds (at least one). */
data class PingResults(val samples: List<Long>) {
    /** The middle time; for an even count, the mean of the two middle ones. */
    val median: Long
        get() {
            val sorted = samples.sorted()
            val mid = sorted.size / 2
            return if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2
        }

    /** The mean difference between successive times; 0 for a single one. */
    val jitter: Long
        get() = samples.zipWithNext { a, b -> kotlin.math.abs(b - a) }.takeIf { it.isNotEmpty() }
            ?.average()?.toLong() ?: 0L
}
