/*
 * Holds one time-series sample: time offset, throughput and thread count.
 */
package sdk.data.model.test

data class MeasurementPoint(val timeOffsetMs: Long, val throughputBps: Long, val activeThreads: Int)
