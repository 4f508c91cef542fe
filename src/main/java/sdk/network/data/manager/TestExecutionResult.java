package sdk.network.data.manager;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Результат попытки выполнения теста
 */
@Keep
public enum TestExecutionResult {
    /**
     * Тест успешно выполнен
     */
    SUCCESS,

    /**
     * Тест пропущен - не прошёл временной интервал
     */
    SKIPPED_INTERVAL,

    /**
     * Тест пропущен - исчерпана квота
     */
    SKIPPED_QUOTA,

    /**
     * Тест пропущен - экран выключен
     */
    SKIPPED_SCREEN_OFF,

    /**
     * Тест пропущен - нет ни Wi-Fi, ни мобильной сети
     */
    SKIPPED_NO_WIFI_OR_MOBILE,

    /**
     * Тест пропущен - не удовлетворяет ограничениям локации
     */
    SKIPPED_LOCATION_CONSTRAINTS,

    /**
     * Тест пропущен - отсутствует конфигурация
     */
    SKIPPED_NO_CONFIG,

    /**
     * Тест пропущен - тест не включён
     */
    SKIPPED_NOT_ENABLED,

    /**
     * Тест не выполнен - отсутствует подключение к интернету
     */
    FAILED_CONNECTIVITY,

    /**
     * Тест не выполнен - ошибка выполнения
     */
    FAILED_EXECUTION;

    /**
     * Built once from values() in declaration order, so reordering constants changes both ordinals
     * and iteration order.
     */
    private static final EnumEntries<TestExecutionResult> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Returns the shared cached list; unlike values(), no new array is allocated on each call.
     */
    public static EnumEntries<TestExecutionResult> getEntries() {
        return $ENTRIES;
    }
}
