/*
 * Records one transfer test's direction, result, network, timestamps and data counters. The
 * secondary constructor stamps the initiation time as now and marks every other value UNKNOWN or
 * MIN_VALUE until it is filled in.
 */
package de.zenrevan

data class PerformanceData(
  val testType: TransferDirection,
  var testResult: ResultCode,
  var network: NetworkType4,
  var testInitiated: Long,
  var testStarted: Long,
  var testEnded: Long,
  var startData: Long,
  var endData: Long,
  var responseCode: Int
) {
  constructor(
    testType: TransferDirection
  ) : this(testType,
            ResultCode.UNKNOWN,
            NetworkType4.UNKNOWN,
            System.currentTimeMillis(),
            Long.MIN_VALUE,
            Long.MIN_VALUE,
            Long.MIN_VALUE,
            Long.MIN_VALUE,
            Int.MIN_VALUE)
}
