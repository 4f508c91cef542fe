package sdk.network.data.manager

import androidx.annotation.Keep

import sdk.data.enums.MeasurementType

/**
 * Модель для хранения результатов выполнения тестов.
 *
 * Содержит:
 * - Время выполнения теста
 * - Тип теста
 * - Результат выполнения
 *
 * @property timestampMillis Время выполнения в ms
 * @property testType Тип теста из [MeasurementType]
 * @property result Результат из [TestExecutionResult]
 *
 * @see TestExecutionResult Результаты тестов
 */
@Keep
data class TestExecutionRecord(
    val timestampMillis: Long = 0L,

    val testType: MeasurementType = MeasurementType.UNKNOWN,

    val result: TestExecutionResult?
)
