/*
 * Records one test run: when it ran, its measurement type and its result.
 */
package sdk.data.model.stats

import sdk.data.enums.MeasurementType

/**
 * Omitted arguments default to timestamp 0 and UNKNOWN type and result.
 */
data class TestExecutionRecord(
    val timestampMillis: Long = 0,
    val testType: MeasurementType = MeasurementType.UNKNOWN,
    val result: TestExecutionResult = TestExecutionResult.UNKNOWN
)
