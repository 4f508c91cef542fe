@file:JvmName("SignalRanges")

package de.zenrevan

/**
 * The range checks of [SignalUtils] as extensions, for the cell readers' field bounds.
 */

/** This value, or Int.MIN_VALUE when it is not strictly between [min] and [max] or unavailable. */
fun Int.inRangeInt(min: Int, max: Int): Int = SignalUtils.inRangeInt(this, min, max)

/** This value as a short, or Short.MIN_VALUE when it lies outside [min]..[max]. */
fun Int.inRangeShort(min: Short, max: Short): Short = SignalUtils.inRangeShort(this, min, max)

/** This value, or Long.MIN_VALUE when it is Long.MAX_VALUE (unavailable). */
fun Long.maxLongToMin(min: Long, max: Long): Long = SignalUtils.maxLongToMin(this, min, max)
