package sdk.network.data.remote.speedtest;

import sdk.data.model.test.SpeedTestResult;

/**
 * Слушатель результатов теста
 */
public interface SpeedTestListener {
    /**
     * Вызывается при изменении фазы теста
     */
    void onPhaseChanged(SpeedTestPhase phase);

    /**
     * Вызывается во время скачивания
     * @param bytesRead количество байт прочитанных на данный момент
     * @param progress прогресс скачивания
     */
    void onDownloadProgress(long bytesRead, float progress);

    /**
     * Вызывается во время загрузки
     * @param bytesWritten количество байт записанных на данный момент
     * @param progress прогресс загрузки
     */
    void onUploadProgress(long bytesWritten, float progress);

    /**
     * Вызывается при завершении теста
     */
    void onTestFinished(SpeedTestResult result);
}
